package app.markers;

/**
 * Marks a class that stands for a read-only Kotlin collection type.
 */
public interface KMappedMarker {
}
