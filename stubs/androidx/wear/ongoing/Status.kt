// Stand-in for androidx.wear.ongoing.Status (wear-ongoing), not served by Maven Central. The text an ongoing
// activity shows on the watch face and in the launcher: its templates, in the order they were added.
package androidx.wear.ongoing

class Status private constructor(val templates: List<CharSequence>) {

    class Builder {
        private val templates = mutableListOf<CharSequence>()

        fun addTemplate(template: CharSequence): Builder = apply { templates.add(template) }

        fun build(): Status = Status(templates.toList())
    }
}
