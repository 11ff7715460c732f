// Stand-in for androidx.compose.ui.tooling.preview.Preview (compose ui-tooling-preview), not served by Maven Central.
// Annotation only: marks a composable for the IDE preview.
package androidx.compose.ui.tooling.preview

/**
 * Only device and showSystemUi are declared, and the annotation is not repeatable, unlike the
 * library's Preview.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
annotation class Preview(
    val device: String = "",
    val showSystemUi: Boolean = false
)
