package com.heytap.crypto;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.LoggerFactory;

/** Loads the library's classes afresh with the native library hidden, as on a host where it fails to load. */
class NoNativeLoader extends URLClassLoader {

	NoNativeLoader() {
		super(new URL[] {location(AES.class), location(LoggerFactory.class)}, ClassLoader.getPlatformClassLoader());
	}

	private static URL location(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}

	@Override
	public URL findResource(String name) {
		return name.startsWith("META-INF/native/") ? null : super.findResource(name);
	}

	Object call(String className, String methodName, Object... args) throws Exception {
		for (Method method : loadClass(className).getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(methodName);
	}
}
