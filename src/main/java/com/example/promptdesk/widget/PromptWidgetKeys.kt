/*
 * Typed keys that carry a prompt's text and id to the tap callback.
 */
package com.example.promptdesk.widget

import androidx.glance.action.ActionParameters

val PromptTextKey = ActionParameters.Key<String>("prompt_text")

val PromptIdKey = ActionParameters.Key<Long>("prompt_id")
