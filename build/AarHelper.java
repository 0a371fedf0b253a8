/*
 * Build helper, not app code, run by exec-maven-plugin as `java build/AarHelper.java ...`.
 * Maven puts no Android AAR on a class path, so this unpacks each AAR that
 * maven-dependency-plugin copied: the classes of classes.jar and libs/*.jar go into the given
 * classes folder. With the resource arguments it also unpacks each AAR's res/ and runs Debian's
 * aapt over the app's resources and theirs, making R (for the app and for every AAR package whose
 * R.txt is not empty) and the resources package that Robolectric reads.
 *
 * Usage: AarHelper <aarDir> <classesDir> [<resDir> <manifest> <appRes> <assets> <rJavaDir> <apOut>]
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AarHelper {

	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	public static void main(String[] args) throws Exception {
		File aarDir = new File(args[0]);
		File classesDir = new File(args[1]);
		boolean resources = args.length > 2;
		List<String> resDirs = new ArrayList<>();
		List<String> packages = new ArrayList<>();
		File[] aars = aarDir.listFiles((dir, name) -> name.endsWith(".aar"));
		if (aars != null) {
			for (File aar : aars) {
				String name = aar.getName().replace(".aar", "");
				try (ZipFile zip = new ZipFile(aar)) {
					boolean hasR = false;
					String manifest = null;
					for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
						ZipEntry entry = e.nextElement();
						String path = entry.getName();
						if (entry.isDirectory()) {
							continue;
						}
						if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
							unpackClasses(zip.getInputStream(entry), classesDir);
						} else if (resources && path.startsWith("res/")) {
							copy(zip.getInputStream(entry), new File(args[2], name + "/" + path));
						} else if (path.equals("R.txt")) {
							hasR = entry.getSize() != 0;
						} else if (path.equals("AndroidManifest.xml")) {
							manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
						}
					}
					if (resources && new File(args[2], name + "/res").isDirectory()) {
						resDirs.add(new File(args[2], name + "/res").getPath());
					}
					if (hasR && manifest != null) {
						Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
						if (m.find()) {
							packages.add(m.group(1));
						}
					}
				}
			}
		}
		if (resources) {
			runAapt(args, resDirs, packages);
		}
	}

	private static void runAapt(String[] args, List<String> resDirs, List<String> packages) throws Exception {
		new File(args[6]).mkdirs();
		List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", args[3], "-I", FRAMEWORK, "-J", args[6], "-F", args[7], "-S", args[4]));
		for (String dir : resDirs) {
			cmd.add("-S");
			cmd.add(dir);
		}
		if (new File(args[5]).isDirectory()) {
			cmd.add("-A");
			cmd.add(args[5]);
		}
		if (!packages.isEmpty()) {
			cmd.add("--extra-packages");
			cmd.add(String.join(":", packages));
		}
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
		}
	}

	private static void unpackClasses(InputStream jar, File classesDir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(jar)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (!e.isDirectory() && e.getName().endsWith(".class")) {
					copy(in, new File(classesDir, e.getName()));
				}
			}
		}
	}

	private static void copy(InputStream in, File target) throws IOException {
		target.getParentFile().mkdirs();
		Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
