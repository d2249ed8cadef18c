package com.example.promptdesk.domain.parser

object VariableParser {
    /**
     * Names are word characters only, so "{{ name }}" with spaces or "{{a-b}}" is not treated as a
     * variable.
     */
    private val variableRegex = """\{\{(\w+)\}\}""".toRegex()

    /**
     * Tìm tất cả các tên biến dạng {{tên}} trong chuỗi prompt.
     */
    fun extractVariables(prompt: String): List<String> {
        // Duplicates are dropped, keeping first-appearance order.
        return variableRegex.findAll(prompt)
            .map { it.groupValues[1] }
            .distinct()
            .toList()
    }

    /**
     * Thay thế các biến bằng giá trị tương ứng trong map values.
     * Biến không có trong map được giữ nguyên.
     */
    fun fillVariables(prompt: String, values: Map<String, String>): String {
        return variableRegex.replace(prompt) { matchResult ->
            val varName = matchResult.groupValues[1]
            values[varName] ?: matchResult.value
        }
    }
}
