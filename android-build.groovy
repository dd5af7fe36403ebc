// Android build steps that Maven lacks, run by gmavenplus in generate-sources:
// AARs onto the class paths, the app's sources less the exclude list, R and the resource APK
// made with Debian's aapt, and the test_config.properties that Robolectric reads.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.nio.file.*
import java.util.zip.*

def base = project.basedir
def out = new File(project.build.directory)
def appPackage = 'fr.dalbetia.mukizblindtest'
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}

def mergeJars = { List<File> jars, File target ->
    def seen = [] as Set
    new ZipOutputStream(new FileOutputStream(target)).withCloseable { zo ->
        jars.each { jar ->
            new ZipFile(jar).withCloseable { z ->
                z.entries().each { e ->
                    if (e.directory || !seen.add(e.name)) return
                    zo.putNextEntry(new ZipEntry(e.name))
                    zo << z.getInputStream(e)
                    zo.closeEntry()
                }
            }
        }
    }
}

// Copies an XML resource tree, applying the text rewrites aapt v1 needs.
def copyRes = { File from, File to, boolean library ->
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = from.toPath().relativize(f.toPath()).toString()
        def dirName = rel.contains('/') ? rel.substring(0, rel.indexOf('/')) : ''
        if (dirName.startsWith('navigation')) rel = 'xml' + rel.substring('navigation'.length())
        def target = new File(to, rel)
        target.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { Files.copy(f.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING); return }
        def text = f.getText('UTF-8').replace('@navigation/', '@xml/')
        if (library) {
            if (dirName.startsWith('values')) {
                text = text.replaceAll(/<id name=/, '<item type="id" name=')
                text = text.replaceAll(/<attr\b[^>]*name="android:[^>]*>/) { it.replaceAll(/\s+format="[^"]*"/, '') }
            } else {
                text = text.replace('="@id/', '="@+id/')
            }
        }
        target.setText(text, 'UTF-8')
    }
}

// 1. AARs: classes onto the class paths, resources and manifests aside.
def libRes = []
def packages = []
def libManifests = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(out, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    def jars = [new File(dir, 'classes.jar')].findAll { it.exists() }
    jars += (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') }
    def jar = jars.size() == 1 ? jars[0] : new File(dir, 'merged.jar')
    if (jars.size() > 1 && !jar.exists()) mergeJars(jars, jar)
    if (jars.isEmpty()) { jar = new File(dir, 'empty.jar'); if (!jar.exists()) mergeJars([], jar) }
    a.file = jar
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
    libManifests << [pkg, manifest.text]
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    def hasRes = res.exists() && res.list().length > 0
    if (hasRes || (rTxt.exists() && rTxt.length() > 0)) packages << pkg
    if (hasRes) {
        def staged = new File(out, "lib-res/${a.groupId}-${a.artifactId}")
        if (!staged.exists()) copyRes(res, staged, true)
        libRes << staged
    }
}

// 2. The app's sources less the exclude list.
def appSrc = new File(out, 'app-src')
appSrc.deleteDir()
def excludes = (session.userProperties['app.excludes'] ?: project.properties['app.excludes'] ?: '').split(',').collect { it.trim() }.findAll { it }
def matchers = excludes.collect { FileSystems.default.getPathMatcher('glob:' + it) }
[new File(base, 'src/main/java'), new File(base, 'stubs')].each { root ->
    root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!(f.name.endsWith('.kt') || f.name.endsWith('.java'))) return
        def rel = root.toPath().relativize(f.toPath())
        if (matchers.any { it.matches(rel) }) return
        def target = appSrc.toPath().resolve(rel.toString())
        Files.createDirectories(target.parent)
        Files.copy(f.toPath(), target)
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(appSrc.path)

// 3. Manifest: the app's, with the libraries' permissions and components merged in.
def manifestText = new File(base, 'src/main/AndroidManifest.xml').getText('UTF-8')
def permissions = [] as LinkedHashSet
def components = new StringBuilder()
libManifests.each { pkg, text ->
    text = text.replace('${applicationId}', appPackage).replaceAll(/\s+tools:[A-Za-z]+="[^"]*"/, '')
    (text =~ /<uses-permission\b[^>]*\/>/).each { permissions << it }
    def app = (text =~ /(?s)<application[^>]*?(?:\/>|>(.*?)<\/application>)/)
    if (app.find() && app.group(1)) {
        components << app.group(1).replaceAll(/android:name="\.([^"]+)"/, "android:name=\"${pkg}.\$1\"")
    }
}
permissions.removeAll { manifestText.contains(((it =~ /android:name="([^"]+)"/)[0][0])) }
def merged = manifestText.replaceFirst('</application>', java.util.regex.Matcher.quoteReplacement(components.toString() + '</application>'))
merged = merged.replaceFirst('<application', java.util.regex.Matcher.quoteReplacement(permissions.join('\n') + '\n<application'))
def mergedManifest = new File(out, 'AndroidManifest.xml')
mergedManifest.setText(merged, 'UTF-8')

// 4. R and the resource APK.
def appRes = new File(out, 'app-res')
appRes.deleteDir()
copyRes(new File(base, 'src/main/res'), appRes, false)
def gen = new File(out, 'generated-sources/r')
gen.deleteDir()
gen.mkdirs()
def apk = new File(out, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', mergedManifest.path,
           '-I', frameworkRes, '-J', gen.path, '-F', apk.path, '-S', appRes.path]
libRes.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().findAll { it != appPackage }.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
def rJava = new File(gen, appPackage.replace('.', '/') + '/R.java')
def rText = rJava.text
def navIds = (rText =~ /(?s)public static final class xml \{(.*?)\}/)
def navigation = new StringBuilder('    public static final class navigation {\n')
if (navIds.find()) {
    new File(base, 'src/main/res').eachDirMatch(~/navigation.*/) { d ->
        d.eachFile { f ->
            def name = f.name - '.xml'
            def id = (navIds.group(1) =~ /int ${name}=(0x[0-9a-f]+);/)
            if (id.find()) navigation << "        public static final int ${name}=${id.group(1)};\n"
        }
    }
}
navigation << '    }\n'
rJava.text = rText.replaceFirst(/public final class R \{\n/, java.util.regex.Matcher.quoteReplacement('public final class R {\n' + navigation))
project.addCompileSourceRoot(gen.path)

// 5. What Robolectric reads to find the resources.
def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.absolutePath}\nandroid_merged_manifest=${mergedManifest.absolutePath}\nandroid_custom_package=${appPackage}\n"
