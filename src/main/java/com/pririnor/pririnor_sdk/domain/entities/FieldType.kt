/*
 * Maps each field type to its lowercase string code.
 */
package com.pririnor.pririnor_sdk.domain.entities

enum class FieldType(val type: String) {
    Input("input"),
    Dropdown("dropdown");

    companion object {
        fun fromString(type: String): FieldType {
            // first throws NoSuchElementException when no entry's code equals type exactly, so the
            // lookup is case-sensitive.
            return values().first { it.type == type }
        }
    }
}
