/*
 * Keeps one registry of modules keyed by getName, with all access synchronized on the instance.
 */
package com.melrelix.livesdk.commons.moduleframework;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's modules by name.
 */
public class ModuleContainer {

	private static ModuleContainer instance = new ModuleContainer();

	/**
	 * LinkedHashMap keeps registration order, so init starts modules in the order they were
	 * registered. Registering a second module under the same name replaces the first but keeps its
	 * original position.
	 */
	private Map<String, AbstractModule> modules = new LinkedHashMap<String, AbstractModule>();

	public static ModuleContainer getInstance() {
		return instance;
	}

	public synchronized void register(AbstractModule module) {
		modules.put(module.getName(), module);
	}

	public synchronized AbstractModule getModuleByName(String name) {
		return modules.get(name);
	}

	/**
	 * Starts each enabled module.
	 */
	public synchronized void init() {
		for (AbstractModule module : modules.values()) {
			if (module.isEnabled()) {
				module.init();
			}
		}
	}
}
