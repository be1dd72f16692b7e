#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml so that aapt gives each resource defined under
src/main/res the id that src/main/java/com/oblerex/jst/R.java names for it (R.java stays the
app's one R). It also writes values/ids.xml. Run it after adding a resource: python3 tools/gen_public.py"""
import os, re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/oblerex/jst/R.java")

ids, kind = {}, None
for line in open(R_JAVA, encoding="utf-8"):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+)=(0x[0-9a-f]+);", line)
    if m:
        ids[(kind, m.group(1))] = m.group(2)

# Every id a layout or menu gives with @+id/ is declared in values/ids.xml, as aapt wants of a public id.
layout_ids = set()
for folder in os.listdir(RES):
    if folder.startswith(("layout", "menu")):
        for name in os.listdir(os.path.join(RES, folder)):
            layout_ids.update(re.findall(r'@\+id/(\w+)', open(os.path.join(RES, folder, name), encoding="utf-8").read()))
with open(os.path.join(RES, "values/ids.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/gen_public.py -->\n<resources>\n')
    for name in sorted(layout_ids):
        out.write('    <item type="id" name="%s" />\n' % name)
    out.write("</resources>\n")

defined = set()
for folder in os.listdir(RES):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(RES, folder)):
        path = os.path.join(RES, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
        elif name != "public.xml":
            text = open(path, encoding="utf-8").read()
            for tag, typ, res in re.findall(r'<([\w-]+)(?: type="(\w+)")? name="(\w+)"', text):
                kind_of = typ or {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                defined.add((kind_of, res))

missing = sorted(k for k in defined if k not in ids)
if missing:
    raise SystemExit("not in R.java: %s" % missing)
with open(os.path.join(RES, "values/public.xml"), "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/gen_public.py -->\n<resources>\n')
    for kind, name in sorted(defined):
        out.write('    <public type="%s" name="%s" id="%s" />\n' % (kind, name, ids[(kind, name)]))
    out.write("</resources>\n")
