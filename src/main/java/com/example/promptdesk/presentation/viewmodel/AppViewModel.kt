/*
 * Holds the state of the prompt library screen and turns user actions into repository calls. The
 * search text, active folder and sort option are kept as flows and combined with the repository's
 * prompt stream into the visible list and the pinned list. Copying a prompt either goes straight
 * to the clipboard or first opens a variable dialog backed by `variableFields`; `submitVariables`
 * then fills the template and copies it. Backup export writes JSON to a cache file and shares it,
 * and import parses JSON back into prompts. On creation, five default folders are added if the
 * folder table is empty.
 */
package com.example.promptdesk.presentation.viewmodel

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.promptdesk.data.database.AppLogEntity
import com.example.promptdesk.data.database.FolderEntity
import com.example.promptdesk.data.database.PromptEntity
import com.example.promptdesk.data.export.PromptExporter
import com.example.promptdesk.domain.parser.VariableParser
import com.example.promptdesk.domain.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class AppViewModel @Inject constructor(
    private val repository: AppRepository
) : ViewModel() {

    // State variables for UI control
    private val _isDarkMode = MutableStateFlow(true) // Dark Mode by default
    /**
     * Starts in dark mode and only changes in memory through toggleTheme; nothing shown here saves
     * it.
     */
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * "All" is a sentinel meaning no folder filter; it is compared exactly, while real folder
     * names are matched ignoring case.
     */
    private val _activeFolder = MutableStateFlow("All") // "All" or a specific folder name
    val activeFolder: StateFlow<String> = _activeFolder.asStateFlow()

    /**
     * Only these three strings change the order; any other value keeps the repository's order.
     */
    private val _sortOption = MutableStateFlow("Recent") // "Recent", "Most Used", "Alphabetical"
    val sortOption: StateFlow<String> = _sortOption.asStateFlow()

    val folders: Flow<List<FolderEntity>> = repository.getAllFolders()

    // Repository filtered/searched prompts stream
    // Combines all prompts with search criteria and sorting option
    val prompts: StateFlow<List<PromptEntity>> = combine(
        repository.getAllPrompts(),
        _searchQuery,
        _activeFolder,
        _sortOption
    ) { list, query, folder, sort ->
        var filtered = list
        
        // 1. Filter by folder
        if (folder != "All") {
            // The match ignores case, so an active folder "chatgpt" keeps prompts stored under
            // "ChatGPT".
            filtered = filtered.filter { it.folder.equals(folder, ignoreCase = true) }
        }
        
        // 2. Filter by search query (title, tags, content)
        if (query.isNotBlank()) {
            // Each field is checked for the query as a substring, ignoring case, so "sum" matches
            // the title "Summarize". A query of only spaces counts as blank and skips this filter.
            filtered = filtered.filter {
                it.title.contains(query, ignoreCase = true) ||
                it.content.contains(query, ignoreCase = true) ||
                it.tags.contains(query, ignoreCase = true)
            }
        }
        
        // 3. Apply sort
        filtered = when (sort) {
            "Recent" -> filtered.sortedByDescending { it.createdAt }
            "Most Used" -> filtered.sortedByDescending { it.usageCount }
            "Alphabetical" -> filtered.sortedBy { it.title.lowercase() }
            else -> filtered
        }
        
        // stateIn keeps the combined upstream alive for 5 seconds after the last collector leaves,
        // so a short gap such as a screen rotation does not restart it. The list is empty until
        // the first emission.
        filtered
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Pinned/Favorite prompts (filtered by query only)
    val pinnedPrompts: StateFlow<List<PromptEntity>> = combine(
        repository.getAllPrompts(),
        _searchQuery
    ) { list, query ->
        var pinned = list.filter { it.isPinned }
        // Unlike the main list, this search ignores tags and the active folder, so pinned prompts
        // from every folder stay visible.
        if (query.isNotBlank()) {
            pinned = pinned.filter {
                it.title.contains(query, ignoreCase = true) ||
                it.content.contains(query, ignoreCase = true)
            }
        }
        pinned
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    val logs: Flow<List<AppLogEntity>> = repository.getLogs()

    // Prompt whose variables dialog is currently shown
    var variableDialogPrompt by mutableStateOf<PromptEntity?>(null)
        /**
         * A non-null value means the variable dialog is open; only onPromptCopyClicked,
         * submitVariables and dismissVariableDialog change it.
         */
        private set
    
    // Key-value pairs for variable values submitted by user
    val variableFields = mutableStateMapOf<String, String>()

    // State used for editing prompt template
    var editingPrompt by mutableStateOf<PromptEntity?>(null)
        /**
         * Set by startEditing and cleared by clearEditing; it is read by the UI and never saved
         * from here.
         */
        private set

    /**
     * The check runs once, in the background, when the ViewModel is created.
     */
    init {
        // Safety net: Add default presets if there are no folders
        viewModelScope.launch {
            try {
                // first() takes only the current snapshot of folders rather than keeping a
                // subscription.
                val currentFolders = repository.getAllFolders().first()
                if (currentFolders.isEmpty()) {
                    val defaultFolders = listOf(
                        FolderEntity("ChatGPT", "💬"),
                        FolderEntity("Claude", "🤖"),
                        FolderEntity("Midjourney", "🎨"),
                        FolderEntity("Gemini", "🌟"),
                        FolderEntity("Stable Diffusion", "🔮")
                    )
                    // Any exception is swallowed, so if one of these adds fails, the folders added
                    // before it stay saved and the rest are skipped.
                    defaultFolders.forEach { repository.addFolder(it) }
                }
            } catch (e: Exception) {
                // Ignore safety net exceptions
            }
        }
    }

    fun toggleTheme() {
        _isDarkMode.value = !_isDarkMode.value
    }

    fun startEditing(prompt: PromptEntity) {
        editingPrompt = prompt
    }

    fun clearEditing() {
        editingPrompt = null
    }

    /**
     * Makes two separate repository writes: a log entry, then a prompt with the same text in
     * folder "Custom" tagged "Imported". If the second write throws, the log entry is still kept.
     */
    fun addLog(title: String, content: String) {
        viewModelScope.launch {
            repository.addLog(title, content)
            val prompt = PromptEntity(
                title = title,
                content = content,
                folder = "Custom",
                tags = "Imported",
                createdAt = System.currentTimeMillis()
            )
            repository.addPrompt(prompt)
        }
    }

    /**
     * The usage count is looked up by id in the current prompt snapshot; when no prompt has that
     * id, for example the default 0, it becomes 0.
     */
    fun savePrompt(id: Long = 0, title: String, content: String, folder: String, tags: String, isPinned: Boolean) {
        viewModelScope.launch {
            // The createdAt value is reset on every save, so an edited prompt moves to the top of
            // the "Recent" sort; an edited prompt keeps its usage count.
            val prompt = PromptEntity(
                id = id,
                title = title,
                content = content,
                folder = folder,
                tags = tags,
                usageCount = repository.getAllPrompts().first().find { it.id == id }?.usageCount ?: 0,
                createdAt = System.currentTimeMillis(),
                isPinned = isPinned
            )
            repository.addPrompt(prompt)
        }
    }

    fun deletePrompt(id: Long) {
        viewModelScope.launch {
            repository.deletePrompt(id)
        }
    }

    fun saveFolder(name: String, icon: String) {
        viewModelScope.launch {
            // A blank name is ignored. The name is trimmed but the icon is not, and a blank icon
            // becomes the default folder emoji.
            if (name.isNotBlank()) {
                repository.addFolder(FolderEntity(name.trim(), if (icon.isBlank()) "📂" else icon))
            }
        }
    }

    fun deleteFolder(name: String) {
        viewModelScope.launch {
            repository.deleteFolder(name)
            // If the deleted folder was active, the filter goes back to "All" so the list is not
            // limited to a folder that no longer exists. The comparison is exact and
            // case-sensitive.
            if (_activeFolder.value == name) {
                _activeFolder.value = "All"
            }
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setActiveFolder(folder: String) {
        _activeFolder.value = folder
    }

    fun setSortOption(option: String) {
        _sortOption.value = option
    }

    // Trigger copy action & parse variables
    fun onPromptCopyClicked(context: Context, prompt: PromptEntity) {
        // If the content has no variables, it is copied as is; otherwise the dialog is filled and
        // the copy waits for submitVariables.
        val variables = VariableParser.extractVariables(prompt.content)
        if (variables.isEmpty()) {
            copyPromptTextToClipboard(context, prompt.content, prompt.id)
        } else {
            // Ask the user for the variable values first
            variableFields.clear()
            variables.forEach { variableFields[it] = "" }
            variableDialogPrompt = prompt
        }
    }

    // Fill in the entered variables and copy the result
    fun submitVariables(context: Context) {
        // Does nothing if no dialog is open.
        val prompt = variableDialogPrompt ?: return
        // Uses whatever the user typed into variableFields, so a field left untouched fills in as
        // an empty string.
        val filled = VariableParser.fillVariables(prompt.content, variableFields)
        copyPromptTextToClipboard(context, filled, prompt.id)
        // The dialog is closed even if the copy showed a failure toast.
        variableDialogPrompt = null
    }

    fun dismissVariableDialog() {
        variableDialogPrompt = null
    }

    /**
     * The usage count is increased only after setPrimaryClip and the toast succeed; if either
     * throws, the count is unchanged and an error toast is shown instead.
     */
    private fun copyPromptTextToClipboard(context: Context, text: String, id: Long) {
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("PromptDesk Copy", text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(context, "Prompt copied to clipboard!", Toast.LENGTH_SHORT).show()
            
            // Increment usage
            viewModelScope.launch {
                repository.incrementPromptUsage(id)
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Failed to copy: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Exports a snapshot of all prompts taken at call time; with no prompts, it only shows a
     * toast.
     */
    fun exportBackup(context: Context) {
        viewModelScope.launch {
            try {
                val allPrompts = repository.getAllPrompts().first()
                if (allPrompts.isEmpty()) {
                    Toast.makeText(context, "No prompts to export!", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                
                val jsonString = PromptExporter.exportToJson(allPrompts)
                // The file name is fixed, so each export overwrites the previous backup in the
                // cache directory.
                val file = File(context.cacheDir, "promptdesk_backup.json")
                file.writeText(jsonString)
                
                // The authority must match a FileProvider declared as "<package>.fileprovider", or
                // getUriForFile throws and the failure toast is shown.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
                
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/json"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // This grant lets the app chosen in the chooser read the shared URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(intent, "Export Prompt Library"))
            } catch (e: Exception) {
                Toast.makeText(context, "Export failed: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            }
        }
    }

    fun importBackup(context: Context, jsonStr: String) {
        viewModelScope.launch {
            try {
                if (jsonStr.isBlank()) {
                    Toast.makeText(context, "Selected file is empty!", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // Parsing errors and repository errors both end in the same invalid-format toast.
                val importedPrompts = PromptExporter.importFromJson(jsonStr)
                if (importedPrompts.isEmpty()) {
                    Toast.makeText(context, "No prompts found in file!", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // Prompts are added one by one, so if one fails, those added before it stay saved.
                importedPrompts.forEach { repository.addPrompt(it) }
                Toast.makeText(context, "Successfully imported ${importedPrompts.size} prompts!", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, "Import failed: Invalid backup file format.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Clears all logs, then deletes each prompt by id from one snapshot; folders are not touched.
     */
    fun clearAllData(context: Context) {
        viewModelScope.launch {
            try {
                repository.clearLogs()
                // Also delete all prompts by looping delete
                val allPrompts = repository.getAllPrompts().first()
                allPrompts.forEach { repository.deletePrompt(it.id) }
                Toast.makeText(context, "All templates deleted.", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, "Clear failed: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
