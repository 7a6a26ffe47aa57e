"""Writes R.java for each package from aapt's R.txt: the app's packages get every resource, a
library package (given as name=path/to/its/R.txt) only the resources that its own R.txt names."""
import collections, os, sys

final, styleables = collections.OrderedDict(), {}
for line in open(sys.argv[1]):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    final[(typ, name)] = (kind, value)


def write(package, keys):
    types = collections.OrderedDict()
    for key in keys:
        if key in final:
            types.setdefault(key[0], []).append(key)
    out = ["package %s;\n\npublic final class R {" % package]
    for typ, names in types.items():
        out.append("  public static final class %s {" % typ)
        for key in names:
            kind, value = final[key]
            if kind == "int[]":
                value = "{ " + value.strip("{} ") + " }"
            out.append("    public static final %s %s = %s;" % (kind, key[1], value))
        out.append("  }")
    out.append("}\n")
    path = os.path.join(sys.argv[2], *package.split("."))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, "R.java"), "w") as f:
        f.write("\n".join(out))


wanted = collections.OrderedDict()
for arg in sys.argv[3:]:
    if "=" in arg:
        package, rtxt = arg.split("=", 1)
        keys = [tuple(l.split(" ", 3)[1:3]) for l in open(rtxt) if l.strip()]
    else:
        package, keys = arg, list(final)
    wanted.setdefault(package, collections.OrderedDict()).update((k, None) for k in keys)
for package, keys in wanted.items():
    write(package, keys)
