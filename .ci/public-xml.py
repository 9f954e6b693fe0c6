#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml (the ids that layouts and menus declare) and
src/main/res/values/public.xml (every resource that the res dirs define, pinned to the id
that the given R.java names). Run it from the project root after changing res/:
  python3 .ci/public-xml.py [extra res dir ...]"""
import os, re, sys
import xml.etree.ElementTree as ET

R_JAVA = 'src/main/java/com/branevel/haitao/R.java'
RES = 'src/main/res'
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'attr': 'attr', 'string-array': 'array', 'integer-array': 'array', 'array': 'array',
              'integer': 'integer', 'bool': 'bool', 'plurals': 'plurals'}

ids, cls = {}, None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and cls != 'styleable':
        ids.setdefault(cls, {})[m.group(1)] = m.group(2)

defined, layout_ids = {}, set()
for res in [RES] + sys.argv[1:]:
    for d in sorted(os.listdir(res)):
        typ = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, d))):
            path = os.path.join(res, d, f)
            if typ != 'values':
                defined.setdefault(typ, set()).add(f.split('.')[0])
                if typ in ('layout', 'menu'):
                    layout_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
                continue
            if f in ('public.xml', 'ids.xml') and res == RES:
                continue
            for el in ET.parse(path).getroot().iter():
                name = el.get('name')
                if not name or name.startswith('android:'):
                    continue
                typ2 = el.get('type') if el.tag == 'item' else 'id' if el.tag in ('enum', 'flag') else VALUE_TAGS.get(el.tag)
                if typ2:
                    defined.setdefault(typ2, set()).add(name)

defined.setdefault('id', set()).update(layout_ids)
with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(layout_ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/public-xml.py: the ids of R.java -->\n<resources>\n')
    for typ in sorted(defined):
        for name in sorted(defined[typ]):
            if name in ids.get(typ, {}):
                out.write('    <public type="%s" name="%s" id="%s"/>\n' % (typ, name, ids[typ][name]))
    out.write('</resources>\n')
