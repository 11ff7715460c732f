/*
 * Declares an empty class named ResHolder with no members.
 */
package com.torlaria.gymup.core.utils

class ResHolder
