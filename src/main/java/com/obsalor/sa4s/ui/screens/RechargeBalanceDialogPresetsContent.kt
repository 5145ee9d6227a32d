package com.obsalor.sa4s.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState

/**
 * Adds the preset recharge amounts as items of the LazyVerticalGrid.
 */
internal class RechargeBalanceDialogPresetsContent(
    private val presets: List<Double>,
    private val amountText: MutableState<String>
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // No content type is set for the preset items
        val contentType: (Double) -> Any? = { null }
        // With key null, items are tracked by index, so reordering presets shifts item state by
        // position. Span null gives each preset one cell.
        scope.items(
            count = presets.size,
            key = null,
            span = null,
            contentType = { index -> contentType(presets[index]) },
            itemContent = PresetItemContent(presets, amountText)
        )
    }
}
