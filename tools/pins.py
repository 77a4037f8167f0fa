# Prints a values file that pins each string defined in src/main/res and named in R$string.java
# to the id that R$string.java gives it.
import glob, os, re, sys
root = sys.argv[1]
defined = set()
for f in glob.glob(os.path.join(root, "src/main/res/values*/*.xml")):
    s = open(f, encoding="utf-8").read()
    defined.update(re.findall(r'<string\s+name="([^"]+)"', s))
    defined.update(re.findall(r'<item\s+[^>]*type="string"[^>]*name="([^"]+)"', s))
    defined.update(re.findall(r'<item\s+[^>]*name="([^"]+)"[^>]*type="string"', s))
r = open(os.path.join(root, "src/main/java/com/elnovio/lover/R$string.java"), encoding="utf-8").read()
print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for name, value in sorted(re.findall(r'public static int (\w+) = (\d+);', r)):
    if name in defined:
        print('    <public type="string" name="%s" id="0x%08x"/>' % (name, int(value)))
print('</resources>')
