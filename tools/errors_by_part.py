# Groups the whole-tree compile's errors by part (tools/parts.txt; other files of src/main/java
# count as core, stubs/lib as stubs) and by file.
import collections, os, re, sys
root, log, wanted = sys.argv[1], sys.argv[2], set(sys.argv[3:])
parts = [l.split() for l in open(os.path.join(root, "tools/parts.txt")) if l.strip()]
src, lib = os.path.join(root, "src/main/java") + "/", os.path.join(root, "stubs/lib") + "/"

def part(path):
    if path.startswith(lib):
        return "stubs"
    rel = path[len(src):] if path.startswith(src) else path
    for p in parts:
        if any(rel.startswith(d + "/") for d in p[1:]):
            return p[0]
    return "core"

text = open(log).read()
blocks = re.split(r"(?m)^(?=/\S+\.java:\d+: error: )", text)
per_file = collections.Counter()
shown = collections.defaultdict(list)
for b in blocks:
    m = re.match(r"(/\S+\.java):\d+: error: ", b)
    if not m:
        continue
    per_file[m.group(1)] += 1
    if part(m.group(1)) in wanted:
        shown[m.group(1)].append(b.rstrip())
per_part = collections.Counter()
files_part = collections.Counter()
for f, n in per_file.items():
    per_part[part(f)] += n
    files_part[part(f)] += 1
for f in sorted(shown):
    print("\n".join(shown[f]))
print("== errors per file ==")
for f, n in sorted(per_file.items(), key=lambda x: (part(x[0]), -x[1])):
    if not wanted or part(f) in wanted:
        print("%5d  %-7s %s" % (n, part(f), os.path.relpath(f, root)))
print("== errors per part (files with errors) ==")
for p, n in sorted(per_part.items()):
    print("%-8s %6d errors in %4d files" % (p, n, files_part[p]))
print("total    %6d errors in %4d files" % (sum(per_file.values()), len(per_file)))
