package com.torlaria.gymup.appcore.ui.base.fragment

/**
 * В случае, если в приложении разрешается переключение между "секциями" во время работы приложения
 * для имплементирующих фрагментов.
 */
interface SectionsChangeController {

    /**
     * True allows switching sections while this fragment is shown.
     */
    val isSectionsChangeAllowed: Boolean
}
