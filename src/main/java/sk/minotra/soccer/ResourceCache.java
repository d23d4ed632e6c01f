// Frees what the screens dropped before a new screen loads its own resources.
package sk.minotra.soccer;

public final class ResourceCache {
	private ResourceCache() {
	}

	/** Nothing else is cached: the screens hold their resources themselves, so this collects the dropped ones. */
	public static void clear() {
		// System.gc is only a request: the VM may collect later or not at all, so no memory is
		// promised to be free on return.
		System.gc();
	}
}
