"""Makes the app's resources with aapt, keeping the ids that the first commit's R.java records.

Writes target/pins/values/public.xml (a <public> entry, and an <item type="id"> for ids that only
layouts define, for every resource in src/main/res that R.java names), then runs aapt, which writes
target/resources.ap_ and the R that is compiled (target/generated-sources/r/R.java).
"""
import glob, os, re, subprocess, sys

FRAMEWORK = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/android-framework-res/framework-res.apk"
RES, OUT = "src/main/res", "target"
RECORD = "src/main/java/com/example/liabarpersonal/R.java"
FILE_TYPES = {"anim", "animator", "color", "drawable", "layout", "menu", "mipmap", "raw", "xml"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "string-array": "array", "integer-array": "array", "array": "array", "bool": "bool",
              "integer": "integer", "plurals": "plurals", "drawable": "drawable"}

ids, cls = {}, None
for line in open(RECORD, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        cls = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and cls != "styleable":
        ids[(cls, m.group(1))] = m.group(2)

defined, layout_ids = {}, set()
for path in glob.glob(RES + "/*/*"):
    kind = os.path.basename(os.path.dirname(path)).split("-")[0]
    text = open(path, encoding="utf-8", errors="replace").read() if path.endswith(".xml") else ""
    layout_ids.update(re.findall(r'"@\+id/(\w+)"', text))
    if kind in FILE_TYPES:
        name = os.path.basename(path).split(".")[0]
        defined[(kind, name)] = name
    elif kind == "values":
        for tag, attrs in re.findall(r"<([\w-]+)\s+([^>]*?)/?>", text):
            name = re.search(r'\bname="([^"]+)"', attrs)
            type_attr = re.search(r'\btype="(\w+)"', attrs)
            rtype = type_attr.group(1) if tag == "item" and type_attr else VALUE_TAGS.get(tag)
            if name and rtype:
                defined[(rtype, name.group(1).replace(".", "_"))] = name.group(1)
for name in layout_ids:
    defined.setdefault(("id", name), None)

lines = []
for (rtype, key), name in sorted(defined.items()):
    if (rtype, key) not in ids:
        continue
    if name is None:
        name = key
        lines.append('    <item type="id" name="%s"/>' % name)
    lines.append('    <public type="%s" name="%s" id="%s"/>' % (rtype, name, ids[(rtype, key)]))
os.makedirs(OUT + "/pins/values", exist_ok=True)
os.makedirs(OUT + "/generated-sources/r", exist_ok=True)
with open(OUT + "/pins/values/public.xml", "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))

subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                "-S", OUT + "/pins", "-S", RES, "-I", FRAMEWORK, "-F", OUT + "/resources.ap_",
                "-J", OUT + "/generated-sources/r"], check=True)
# Manifest.java stays the first commit's own; aapt's copy of it is dropped.
for path in glob.glob(OUT + "/generated-sources/r/**/Manifest.java", recursive=True):
    os.remove(path)
