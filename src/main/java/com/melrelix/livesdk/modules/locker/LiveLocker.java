package com.melrelix.livesdk.modules.locker;

import java.io.Serializable;

/**
 * A locker of the store.
 */
public class LiveLocker implements Serializable {
}
