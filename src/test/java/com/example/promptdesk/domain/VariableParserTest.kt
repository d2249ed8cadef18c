/*
 * Checks VariableParser: variable names come back distinct in first-seen order, and filling
 * replaces only names that have a value.
 */
package com.example.promptdesk.domain

import com.example.promptdesk.domain.parser.VariableParser
import org.junit.Assert.assertEquals
import org.junit.Test

class VariableParserTest {
    @Test
    fun variablesComeDistinctInOrderAndSpacedNamesAreNotVariables() {
        // Spaced "{{ name }}" is ignored and the repeated topic is listed once.
        assertEquals(listOf("topic", "tone"), VariableParser.extractVariables("{{topic}} in a {{tone}} way, {{ name }}, {{topic}}"))
    }

    @Test
    fun fillingLeavesVariablesWithoutAValue() {
        assertEquals("Hi Ann, {{day}}", VariableParser.fillVariables("Hi {{name}}, {{day}}", mapOf("name" to "Ann")))
    }
}
