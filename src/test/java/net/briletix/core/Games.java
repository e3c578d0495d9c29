package net.briletix.core;

import edu.wis.jtlv.env.core.spec.InternalSpec;
import edu.wis.jtlv.env.module.SMVModule;
import edu.wis.jtlv.env.spec.Spec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;

import javax.tools.ToolProvider;

import net.briletix.core.util.CoreUtil;

/** Builds games as a caller does: modules, specs loaded from files, an arbiter and its unit. */
class Games {

    /** the unit around an arbiter built by the caller */
    static class Unit extends AbstractCompilationUnit {
        Unit(AbstractGameArbiter arbiter) {
            rg = arbiter;
        }

        AbstractGameArbiter arbiter() { return rg; }
    }

    /** env with req and busy, sys with grant */
    static SMVModule[] modules() {
        SMVModule env = new SMVModule("env");
        env.addVar("req");
        env.addVar("busy");
        SMVModule sys = new SMVModule("sys");
        sys.addVar("grant");
        return new SMVModule[] { env, sys };
    }

    /** the unit over the modules with the specs added, not yet evaluated */
    static Unit unit(SMVModule[] modules, String env_specs, String sys_specs) throws Exception {
        AbstractGameArbiter arbiter = new AbstractGameArbiter(modules[0], modules[1], new ByteArrayOutputStream());
        if (!env_specs.isEmpty()) arbiter.addEnvironmentBehavior(load(env_specs));
        arbiter.addSystemBehavior(load(sys_specs));
        return new Unit(arbiter);
    }

    static Unit evaluated(String env_specs, String sys_specs) throws Exception {
        Unit unit = unit(modules(), env_specs, sys_specs);
        unit.arbiter().evaluateBehaviors();
        return unit;
    }

    static Spec[] load(String specs) throws Exception {
        File f = File.createTempFile("specs", ".spc");
        f.deleteOnExit();
        Files.writeString(f.toPath(), specs);
        return CoreUtil.loadSpecFile(f.getPath(), new HashMap<Spec, InternalSpec>());
    }

    /** a new file of that name in a folder of its own */
    static File javaFile(String name) throws Exception {
        return new File(Files.createTempDirectory("gen").toFile(), name + ".java");
    }

    /** compiles a generated class with javac and makes one */
    static Object compile(File source) throws Exception {
        File dir = source.getParentFile();
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), source.getPath()) != 0) {
            throw new AssertionError("does not compile: " + source);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() });
        return loader.loadClass(source.getName().replace(".java", "")).getConstructor().newInstance();
    }

    static String step(Object automaton, String in) throws Exception {
        return (String) automaton.getClass().getMethod("step", String.class).invoke(automaton, in);
    }
}
