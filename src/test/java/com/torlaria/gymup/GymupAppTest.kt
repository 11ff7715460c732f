/*
 * Resolves every non-scoped Koin definition the started app registers, and fails with the list of
 * those that need something no module provides.
 */
package com.torlaria.gymup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.definition.Kind
import org.koin.core.error.NoDefinitionFoundException

class GymupAppTest : AppTest() {

    @Test
    fun everyDefinitionOfTheKoinModulesResolves() {
        assertTrue(app is GymupApp)
        val koin = GlobalContext.get()
        // distinct is needed because one definition may be registered under several keys, such as
        // its bound secondary types.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // a screen's view model may need parameters or its SavedStateHandle, which the screen hands in
        val missing = definitions.filter { it.kind != Kind.Scoped }.mapNotNull { def ->
            val error = runCatching { koin.get<Any>(def.primaryType, def.qualifier) }.exceptionOrNull()
            // The missing definition can sit deep in the cause chain of the error Koin throws, so
            // every cause is searched.
            generateSequence(error) { it.cause }
                .firstOrNull { it is NoDefinitionFoundException && "SavedStateHandle" !in it.message.orEmpty() }
                ?.let { "${def.primaryType.simpleName}: ${it.message}" }
        }
        assertEquals(emptyList<String>(), missing)
    }
}
