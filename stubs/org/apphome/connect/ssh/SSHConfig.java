/*
 * Stand-in for the org.apphome framework, which no registry serves: a small working replacement
 * holding only the members that Back end calls.
 */
package org.apphome.connect.ssh;

import org.apphome.connect.ConnnectConfig;

/**
 * getPath is the folder commands run in.
 */
public interface SSHConfig extends ConnnectConfig {
}
