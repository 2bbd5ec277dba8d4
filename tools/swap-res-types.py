#!/usr/bin/env python3
"""Swaps two resource type ids of package 0x7f in a linked .ap_ (resources.arsc and every compiled
XML file). aapt 1 insists that attr is type 1, while the committed R.java gives anim type 1; the
build links anim as type 3 and then swaps the two, so every id ends as R.java has it.
Usage: swap-res-types.py FILE.ap_ 1 3
"""
import struct
import sys
import zipfile

RES_TABLE_PACKAGE, RES_TABLE_TYPE_SPEC, RES_TABLE_TYPE = 0x0200, 0x0202, 0x0201
RES_XML, RES_XML_RESOURCE_MAP, RES_XML_START_ELEMENT = 0x0003, 0x0180, 0x0102
REFERENCE_TYPES = {0x01, 0x02, 0x07, 0x08}  # reference, attribute, dynamic reference/attribute


def swap_id(ident, a, b):
    if ident >> 24 != 0x7f:
        return ident
    t = (ident >> 16) & 0xff
    if t == a:
        return (ident & 0xff00ffff) | (b << 16)
    if t == b:
        return (ident & 0xff00ffff) | (a << 16)
    return ident


def fix_u32(buf, pos, a, b):
    struct.pack_into('<I', buf, pos, swap_id(struct.unpack_from('<I', buf, pos)[0], a, b))


def fix_value(buf, pos, a, b):
    """pos points at a Res_value: size(2) res0(1) dataType(1) data(4)."""
    if buf[pos + 3] in REFERENCE_TYPES:
        fix_u32(buf, pos + 4, a, b)


def fix_type_chunk(buf, start, a, b):
    header_size = struct.unpack_from('<H', buf, start + 2)[0]
    type_id = buf[start + 8]
    buf[start + 8] = b if type_id == a else a if type_id == b else type_id
    entry_count, entries_start = struct.unpack_from('<II', buf, start + 12)
    for i in range(entry_count):
        offset = struct.unpack_from('<I', buf, start + header_size + 4 * i)[0]
        if offset == 0xFFFFFFFF:
            continue
        entry = start + entries_start + offset
        size, flags = struct.unpack_from('<HH', buf, entry)
        if flags & 0x0001:  # complex: a bag with a parent and name/value pairs
            fix_u32(buf, entry + 8, a, b)
            count = struct.unpack_from('<I', buf, entry + 12)[0]
            for j in range(count):
                item = entry + size + 12 * j
                fix_u32(buf, item, a, b)
                fix_value(buf, item + 4, a, b)
        else:
            fix_value(buf, entry + size, a, b)


def fix_arsc(data, a, b):
    buf = bytearray(data)
    table_header = struct.unpack_from('<H', buf, 2)[0]
    pos = table_header
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == RES_TABLE_PACKAGE and struct.unpack_from('<I', buf, pos + 8)[0] == 0x7f:
            type_strings = pos + struct.unpack_from('<I', buf, pos + 268)[0]
            swap_type_names(buf, type_strings, a, b)
            sub = pos + hsize
            while sub < pos + csize:
                stype, _, ssize = struct.unpack_from('<HHI', buf, sub)
                if stype == RES_TABLE_TYPE_SPEC:
                    buf[sub + 8] = b if buf[sub + 8] == a else a if buf[sub + 8] == b else buf[sub + 8]
                elif stype == RES_TABLE_TYPE:
                    fix_type_chunk(buf, sub, a, b)
                sub += ssize
        pos += csize
    return bytes(buf)


def swap_type_names(buf, pool, a, b):
    """The type name at index id-1 names type id; the two names are swapped in place, so they
    must be of the same encoded length (anim and attr are)."""
    hsize, _ = struct.unpack_from('<HI', buf, pool + 2)
    count = struct.unpack_from('<I', buf, pool + 8)[0]
    strings_start = struct.unpack_from('<I', buf, pool + 20)[0]
    offsets = [struct.unpack_from('<I', buf, pool + hsize + 4 * i)[0] for i in range(count)]
    base = pool + strings_start
    sa, sb = base + offsets[a - 1], base + offsets[b - 1]
    length = offsets[a] - offsets[a - 1]
    if offsets[b] - offsets[b - 1] != length:
        sys.exit('type names differ in length')
    buf[sa:sa + length], buf[sb:sb + length] = buf[sb:sb + length], buf[sa:sa + length]


def fix_xml(data, a, b):
    buf = bytearray(data)
    if struct.unpack_from('<H', buf, 0)[0] != RES_XML:
        return data
    pos = struct.unpack_from('<H', buf, 2)[0]
    while pos < len(buf):
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == RES_XML_RESOURCE_MAP:
            for p in range(pos + hsize, pos + csize, 4):
                fix_u32(buf, p, a, b)
        elif ctype == RES_XML_START_ELEMENT:
            ext = pos + hsize
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                fix_value(buf, ext + attr_start + i * attr_size + 12, a, b)
        pos += csize
    return bytes(buf)


def main():
    path, a, b = sys.argv[1], int(sys.argv[2]), int(sys.argv[3])
    with zipfile.ZipFile(path) as z:
        items = [(info, z.read(info.filename)) for info in z.infolist()]
    with zipfile.ZipFile(path, 'w') as z:
        for info, data in items:
            if info.filename == 'resources.arsc':
                data = fix_arsc(data, a, b)
            elif info.filename.endswith('.xml'):
                data = fix_xml(data, a, b)
            z.writestr(info, data)


if __name__ == '__main__':
    main()
