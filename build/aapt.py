"""Unpacks the AAR dependencies, compiles all resources with aapt and writes R for each package.

Called by the Maven build in generate-sources: aapt.py <target dir> <framework-res.apk>.
Library classes go into target/classes, so javac and Robolectric see them like the app's own.
"""
import os
import re
import subprocess
import sys
import zipfile

target, framework = sys.argv[1], sys.argv[2]
aars = [p for p in open(os.path.join(target, "aars.txt")).read().strip().split(os.pathsep) if p]
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
for folder in (classes, gen, os.path.join(target, "tmp")):
    os.makedirs(folder, exist_ok=True)


def rewrite(res):
    """aapt v1 reads resources written for aapt2 once these spellings are changed."""
    for folder in os.listdir(res):
        version = re.search(r"-v(\d+)", folder)
        path = os.path.join(res, folder)
        if version and int(version.group(1)) > 29:
            subprocess.run(["rm", "-rf", path], check=True)
            continue
        for name in os.listdir(path):
            if not name.endswith(".xml"):
                continue
            file = os.path.join(path, name)
            text = original = open(file, encoding="utf-8").read()
            if folder.startswith("values"):
                text = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', text)
                text = re.sub(r"<attr [^>]*name=\"android:[^>]*>",
                              lambda tag: re.sub(r"\s+format=\"[^\"]*\"", "", tag.group(0)), text)
                text = re.sub(r"<dimen name=(\"[^\"]*\")>([^<]*%)</dimen>",
                              r'<item type="dimen" format="fraction" name=\1>\2</item>', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            if text != original:
                open(file, "w", encoding="utf-8").write(text)


libraries = []
for aar in aars:
    out = os.path.join(target, "aars", os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        zipfile.ZipFile(aar).extractall(out)
        if os.path.isdir(os.path.join(out, "res")):
            rewrite(os.path.join(out, "res"))
        jars = [os.path.join(out, "classes.jar")]
        if os.path.isdir(os.path.join(out, "libs")):
            jars += [os.path.join(out, "libs", j) for j in os.listdir(os.path.join(out, "libs"))]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")])
    libraries.append(out)

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-I", framework, "-S", "src/main/res"]
for lib in libraries:
    if os.path.isdir(os.path.join(lib, "res")):
        command += ["-S", os.path.join(lib, "res")]
command += ["-A", "src/main/assets", "-J", gen, "--output-text-symbols", target,
            "-F", os.path.join(target, "resources.ap_")]
subprocess.run(command, check=True)

ids = {}
for line in open(os.path.join(target, "R.txt")):
    kind, rtype, name, value = line.strip().split(" ", 3)
    ids[(rtype, name)] = (kind, value)

packages = {}
for lib in libraries:
    symbols = os.path.join(lib, "R.txt")
    if not os.path.exists(symbols) or os.path.getsize(symbols) == 0:
        continue
    package = re.search(r'package="([^"]+)"', open(os.path.join(lib, "AndroidManifest.xml")).read()).group(1)
    entries = packages.setdefault(package, {})
    for line in open(symbols):
        kind, rtype, name, _ = line.strip().split(" ", 3)
        if (rtype, name) in ids:
            entries.setdefault(rtype, {})[name] = ids[(rtype, name)]

for package, entries in packages.items():
    if package == "live.newscom":
        continue
    lines = ["package %s;" % package, "public final class R {"]
    for rtype, names in sorted(entries.items()):
        lines.append("  public static final class %s {" % rtype)
        for name, (kind, value) in sorted(names.items()):
            lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w").write("\n".join(lines) + "\n")
