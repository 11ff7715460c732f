/*
 * Declares an empty class with no members and no constructor parameters.
 */
package com.torlaria.gymup.appcore

class ResHolder
