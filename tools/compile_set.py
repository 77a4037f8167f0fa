# Finds the largest set of the files of src/main/java and stubs/lib that compile together:
# compiles all, drops each file with an error, and again until none is left; copies that set to
# BUILD/app-src. The first round's errors are the whole-tree listing (BUILD/whole-tree/errors.log).
import hashlib, os, re, shutil, subprocess, sys, tempfile

root, build = sys.argv[1], sys.argv[2]
roots = [os.path.join(root, "src/main/java"), os.path.join(root, "stubs/lib")]
gen = os.path.join(build, "generated-sources/r")

def java_files(top):
    out = []
    for d, _, names in os.walk(top):
        out += [os.path.join(d, n) for n in names if n.endswith(".java")]
    return sorted(out)

def left_out(path):
    return re.search(r"/com/elnovio/lover/R\$\w+\.java$", path) is not None

files = [f for r in roots for f in java_files(r) if not left_out(f)]
generated = java_files(gen)
cp = open(os.path.join(build, "classpath.txt")).read().strip() + os.pathsep + os.path.join(build, "classes")

digest = hashlib.sha1(cp.encode())
digest.update(" ".join(sorted(os.listdir(os.path.join(build, "classes")))).encode())
for f in files + generated:
    digest.update(f.encode())
    with open(f, "rb") as fh:
        digest.update(fh.read())
digest = digest.hexdigest()
stamp = os.path.join(build, "app-src.sha1")
if os.path.exists(stamp) and open(stamp).read() == digest and os.path.isdir(os.path.join(build, "app-src")):
    sys.exit(0)

error = re.compile(r"^(/.+?\.java):\d+: error: ", re.M)
os.makedirs(os.path.join(build, "whole-tree"), exist_ok=True)
for old in os.listdir(os.path.join(build, "whole-tree")):
    if old.startswith("round-"):
        os.remove(os.path.join(build, "whole-tree", old))
candidates = set(files)
first = True
rounds = 0
with tempfile.TemporaryDirectory() as out:
    while True:
        rounds += 1
        args = os.path.join(out, "args")
        with open(args, "w") as fh:
            fh.write("\n".join('"%s"' % f for f in sorted(candidates) + generated))
        p = subprocess.run(["javac", "-J-Xmx3g", "-d", out, "-cp", cp, "-proc:none", "-nowarn", "-encoding", "UTF-8",
                            "-Xmaxerrs", "1000000", "-XDshould-stop.ifError=FLOW", "-XDshould-stop.ifNoError=FLOW",
                            "-implicit:none", "@" + args], capture_output=True, text=True)
        # round 1 is the whole-tree listing; a later round tells why a file dropped out with another
        with open(os.path.join(build, "whole-tree/errors.log" if first else "whole-tree/round-%d.log" % rounds), "w") as fh:
            fh.write(p.stderr)
        first = False
        bad = set(error.findall(p.stderr)) & candidates
        if p.returncode == 0:
            break
        if not bad:
            sys.stderr.write(p.stderr)
            sys.exit("compile_set: javac failed outside the app's files")
        candidates -= bad

app = os.path.join(build, "app-src")
shutil.rmtree(app, ignore_errors=True)
for f in sorted(candidates):
    base = next(r for r in roots if f.startswith(r + os.sep))
    dest = os.path.join(app, os.path.relpath(f, base))
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    shutil.copyfile(f, dest)
with open(os.path.join(build, "app-src.txt"), "w") as fh:
    fh.write("\n".join(os.path.relpath(f, root) for f in sorted(candidates)) + "\n")
with open(stamp, "w") as fh:
    fh.write(digest)
print("compile_set: %d of %d files compile together (%d rounds)" % (len(candidates), len(files), rounds))
