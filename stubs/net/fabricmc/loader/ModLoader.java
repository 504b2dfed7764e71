/*
 * Reads fabric.mod.json, registers its mixin configs, moves Mixin to the DEFAULT phase and builds
 * one transformer. It then defines com.galriren and net.minecraft classes itself from their
 * class-file bytes after Mixin transforms them, and passes every other name to its parent. Main
 * entrypoints are built and called before client ones; a second start() returns the same loader.
 */
package net.fabricmc.loader;

import com.google.gson.*;

import java.io.*;
import java.util.Arrays;

import net.fabricmc.api.*;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stands in for the Fabric loader: it has Mixin weave what fabric.mod.json lists into the classes it
 * defines, then calls the entrypoints.
 */
public final class ModLoader extends ClassLoader {
    /** All else, Mixin and the test runner too, comes once from the parent. */
    private static final String[] WOVEN = { "com.galriren.", "net.minecraft." };
    /** Mixin starts once per JVM, so there is one loader. */
    static ModLoader instance;
    private final IMixinTransformer transformer;

    private ModLoader(IMixinTransformer transformer) {
        super(ModLoader.class.getClassLoader());
        this.transformer = transformer;
    }

    public static synchronized ClassLoader start() throws Exception {
        if (instance != null)
            return instance;
        Reader json = new InputStreamReader(ModLoader.class.getResourceAsStream("/fabric.mod.json"));
        JsonObject mod = new Gson().fromJson(json, JsonObject.class);
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins"))
            Mixins.addConfiguration(config.getAsString());
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        LoaderMixinService service = (LoaderMixinService) MixinService.getService();
        service.phases.accept(Phase.DEFAULT);
        instance = new ModLoader(service.transformers.createTransformer());
        for (String kind : new String[] { "main", "client" }) {
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                LoggerFactory.getLogger("loader").info("Calling {} entrypoint {}", kind, entrypoint.getAsString());
                Object initializer = instance.loadClass(entrypoint.getAsString()).getConstructor().newInstance();
                if (kind.equals("main"))
                    ((ModInitializer) initializer).onInitialize();
                else
                    ((ClientModInitializer) initializer).onInitializeClient();
            }
        }
        return instance;
    }

    static byte[] classBytes(String name) throws IOException {
        try (InputStream in = ModLoader.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (findLoadedClass(name) != null || Arrays.stream(WOVEN).noneMatch(name::startsWith))
            return super.loadClass(name, resolve);
        try {
            byte[] bytes = classBytes(name);
            if (bytes == null)
                throw new ClassNotFoundException(name);
            bytes = transformer.transformClassBytes(name, name, bytes);
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
