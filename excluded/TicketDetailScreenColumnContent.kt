/*
 * Draws the body of a close-and-rate dialog: a column holding a review icon, a title and a prompt,
 * a centred row of five star buttons, a multi-line feedback field, and a row with a "Later" button
 * and a confirm button. Each interaction writes into the MutableState holders passed to the
 * constructor. Stars set rating, typing sets feedback, "Later" clears showCloseDialog, and the
 * confirm button runs a CloseAndRateClick built from all of the state. While isClosing is true,
 * both buttons are disabled and the confirm label becomes a spinner. The Compose runtime calls
 * invoke as column content, and every group or node it starts is ended in reverse order before it
 * returns, which keeps the composer's slot structure balanced.
 */
package com.obsalor.sa4s.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RateReview
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnitKt
import androidx.compose.ui.unit.dp
import com.obsalor.sa4s.data.api.TicketDetail
import com.obsalor.sa4s.data.api.TicketReply
import kotlinx.coroutines.CoroutineScope

/**
 * lang picks the Arabic strings only when it equals "ar" and English otherwise. The MutableState
 * fields are shared with the caller, so writes made here are seen by whatever composes the dialog.
 * scope, token, ticketId, context, ticket, isLoading, error and replies are only handed on to
 * CloseAndRateClick.
 */
internal class TicketDetailScreenColumnContent(
    private val lang: String,
    private val rating: MutableState<Int>,
    private val feedback: MutableState<String>,
    private val isClosing: MutableState<Boolean>,
    private val showCloseDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val token: String,
    private val ticketId: Int,
    private val context: Context,
    private val showSuccessDialog: MutableState<Boolean>,
    private val ticket: MutableState<TicketDetail>,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val replies: MutableState<List<TicketReply>>
) : Function3<ColumnScope, Composer, Int, Unit> {

    /**
     * columnScope is not used. The column below is built directly through the runtime's layout
     * calls, and i carries the caller's change flags.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, i: Int) {
        // When the flags test passes and the composer is already skipping, the whole group is
        // skipped and the previously emitted UI is kept unchanged.
        if ((i and 81) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The trace start and end calls run only while a composition trace is being recorded,
            // so they cost nothing otherwise.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1386554585,
                    i,
                    -1,
                    "com.obsalor.sa4s.ui.screens.TicketDetailScreen.<anonymous>.<anonymous> (TicketDetailScreen.kt:554)"
                )
            }
            // Padding is applied before fillMaxWidth, so the 24dp inset lies inside the full width
            // given to the column.
            val columnModifier = Modifier.padding(24.dp).fillMaxWidth()
            val horizontallyCentered: Alignment.Horizontal = Alignment.CenterHorizontally
            composer.startReplaceableGroup(-483455358)
            ComposerKt.sourceInformation(composer, "CC(Column)P(2,3,1)75@3779L61,76@3845L133:Column.kt#2w3rfo")
            // Children are stacked from the top and centred horizontally, which centres the icon,
            // texts and rows.
            val verticalMeasurePolicy =
                ColumnKt.columnMeasurePolicy(Arrangement.Top, horizontallyCentered, composer, 48)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)77@3132L23,79@3222L420:Layout.kt#80mrfh")
            // The key hash and the current composition locals are read before the node is started.
            // They are then written onto the node so that it resolves the same locals as its
            // parent.
            val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap = composer.currentCompositionLocalMap
            val constructor = ComposeUiNode.Constructor
            val modifierMaterializer = LayoutKt.modifierMaterializerOf(columnModifier)
            // A layout node can only be emitted into a composition whose applier matches.
            // Otherwise invalidApplier throws before any node is touched.
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // A new node is created on the first composition. On later recompositions the existing
            // node is reused, so its state and position survive.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            // The measure policy and locals are set on every pass, but the key hash is written
            // only on insert or when it differs from the remembered value. This avoids redundant
            // node updates.
            val constructorImpl = Updater.constructor_impl(composer)
            Updater.set_impl_2(constructorImpl, verticalMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl_2(constructorImpl, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (constructorImpl.inserting || constructorImpl.rememberedValue() != compositeKeyHash) {
                constructorImpl.updateRememberedValue(compositeKeyHash)
                constructorImpl.apply(compositeKeyHash, setCompositeKeyHash)
            }
            // Materialises columnModifier onto the node. This must happen after the node is
            // started and before any children are emitted.
            modifierMaterializer.invoke(
                SkippableUpdater.box_impl(
                    SkippableUpdater.constructor_impl(
                        composer
                    )
                ), composer, 0
            )
            // Opens the group for the column's children. It is closed by the matching end calls
            // near the bottom of invoke.
            composer.startReplaceableGroup(2058660585)
            ComposerKt.sourceInformationMarkerStart(composer, 276693570, "C77@3893L9:Column.kt#2w3rfo")
            // The icon has no content description, is 48dp square and is tinted with the theme's
            // primary colour read from the current composition.
            val iconKt = Icons.Default.RateReview
            IconKt.Icon_ww6aTOc(
                iconKt,
                null,
                Modifier.size(48.dp),
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getPrimary_0d7_KjU(),
                composer, 432, 0
            )
            SpacerKt.Spacer(
                Modifier.height(16.dp),
                composer, 6
            )
            // The centred bold 20sp title shows the Arabic text for "ar" and "Close & Rate Ticket"
            // for any other lang.
            val text = if (lang == "ar") "إغلاق وتقييم التذكرة" else "Close & Rate Ticket"
            TextKt.Text__4IGK_g(
                text, null, 0L, TextUnitKt.getSp(20), null,
                FontWeight.Bold, null, 0L, null,
                TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()), 0L, 0, false, 0, 0,
                null, null,
                composer, 199680, 0, 130518
            )
            SpacerKt.Spacer(
                Modifier.height(8.dp),
                composer, 6
            )
            // The gray 14sp subtitle is also centred and localised by the same lang check.
            val text2 = if (lang == "ar") "كيف كانت تجربتك مع الدعم الفني؟" else "How was your experience with support?"
            TextKt.Text__4IGK_g(
                text2, null, Color.Companion.getGray_0d7_KjU(),
                TextUnitKt.getSp(14), null, null, null, 0L, null,
                TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()), 0L, 0, false, 0, 0,
                null, null,
                composer, 3456, 0, 130546
            )
            SpacerKt.Spacer(
                Modifier.height(20.dp),
                composer, 6
            )
            // The star row spans the full width with Arrangement.Center, so the five 40dp buttons
            // sit in the middle rather than spreading out.
            val starRowModifier = Modifier.fillMaxWidth()
            val rowArrangement: Arrangement.Horizontal = Arrangement.Center
            composer.startReplaceableGroup(693286680)
            ComposerKt.sourceInformation(composer, "CC(Row)P(2,1,3)76@3779L58,77@3842L130:Row.kt#2w3rfo")
            val rowMeasurePolicy =
                RowKt.rowMeasurePolicy(rowArrangement, Alignment.Top, composer, 6)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)77@3132L23,79@3222L420:Layout.kt#80mrfh")
            val compositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap2 = composer.currentCompositionLocalMap
            val constructor2 = ComposeUiNode.Constructor
            val modifierMaterializer2 = LayoutKt.modifierMaterializerOf(starRowModifier)
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor2)
            } else {
                composer.useNode()
            }
            val constructorImpl2 = Updater.constructor_impl(composer)
            Updater.set_impl_2(constructorImpl2, rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl_2(
                constructorImpl2, currentCompositionLocalMap2,
                ComposeUiNode.SetResolvedCompositionLocals
            )
            val setCompositeKeyHash2 = ComposeUiNode.SetCompositeKeyHash
            if (constructorImpl2.inserting || constructorImpl2.rememberedValue() != compositeKeyHash2) {
                constructorImpl2.updateRememberedValue(compositeKeyHash2)
                constructorImpl2.apply(compositeKeyHash2, setCompositeKeyHash2)
            }
            modifierMaterializer2.invoke(
                SkippableUpdater.box_impl(
                    SkippableUpdater.constructor_impl(
                        composer
                    )
                ), composer, 0
            )
            composer.startReplaceableGroup(2058660585)
            ComposerKt.sourceInformationMarkerStart(composer, -326682417, "C78@3887L9:Row.kt#2w3rfo")
            composer.startReplaceableGroup(-47235975)
            // Five star buttons, numbered 1 to 5
            var index = 0
            // The loop emits stars 1 to 5. index is advanced by assigning star, so the iterations
            // use index 0, 1, 2, 3, 4 with star equal to index + 1.
            while (index < 5) {
                val star = index + 1
                composer.startReplaceableGroup(2065736110)
                // The click lambda is remembered per star and rebuilt only if the star value
                // changes or nothing is stored yet. For example, star 3 always keeps a lambda that
                // sets rating to 3.
                val isChanged = composer.changed(star)
                var onStarClick = composer.rememberedValue()
                if (isChanged || onStarClick === Composer.Empty) {
                    // Tapping any star replaces the rating outright. Tapping star 2 after star 4
                    // lowers the rating to 2.
                    onStarClick = { rating.value = star }
                    composer.updateRememberedValue(onStarClick)
                }
                val starClick = onStarClick as () -> Unit
                composer.endReplaceableGroup()
                val starModifier = Modifier.size(40.dp)
                // The icon lambda reads rating.value itself, so a rating change recomposes the
                // star icons without rebuilding the click handlers.
                val starIcon = ComposableLambdaKt.composableLambda(composer, -248073164, true) { composer2: Composer, i2: Int ->
                    if ((i2 and 81) == 16 && composer2.skipping) {
                        composer2.skipToGroupEnd()
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(
                                -248073164,
                                i2,
                                -1,
                                "com.obsalor.sa4s.ui.screens.TicketDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TicketDetailScreen.kt:576)"
                            )
                        }
                        val icon = Icons.Default.Star
                        // A star is yellow when its number is at or below the rating. With rating
                        // 3, stars 1 to 3 are yellow and 4 and 5 are gray. With rating 0, all five
                        // are gray.
                        val iconColor =
                            if (star <= rating.value) Color.Companion.getYellow_0d7_KjU() else Color.Companion.getGray_0d7_KjU()
                        IconKt.Icon_ww6aTOc(
                            icon, null, null, iconColor, composer2,
                            48, 0
                        )
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd()
                        }
                    }
                }
                // Each star is an IconButton carrying its remembered click handler, the 40dp
                // modifier and the icon lambda.
                IconButtonKt.IconButton(starClick, starModifier, false, null, null, starIcon, composer, 196656, 28)
                index = star
            }
            // Ends the star loop group, the row content marker and group, the row node, and the
            // row's layout and Row groups, in reverse order of how they were started.
            composer.endReplaceableGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            SpacerKt.Spacer(
                Modifier.height(16.dp),
                composer, 6
            )
            // feedback.value is read during composition, so every edit to feedback recomposes the
            // field with the new text.
            val text3 = feedback.value
            val feedbackModifier = Modifier.fillMaxWidth()
            val shape = RoundedCornerShape(12.dp)
            // The field colours use the theme primary and light gray, and every other colour slot
            // is left at its default.
            val textFieldColors = OutlinedTextFieldDefaults.INSTANCE.colors_0hiis_0(
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, null,
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getPrimary_0d7_KjU(),
                Color.Companion.getLightGray_0d7_KjU(),
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                composer, 0, 384, 0, 0, 3072, 2147477503, 4095
            )
            composer.startReplaceableGroup(-246751861)
            // The change handler is created once and reused on every later pass. It writes each
            // edited string straight into feedback.
            var onFeedbackChange = composer.rememberedValue()
            if (onFeedbackChange === Composer.Empty) {
                onFeedbackChange = { value: String -> feedback.value = value }
                composer.updateRememberedValue(onFeedbackChange)
            }
            composer.endReplaceableGroup()
            // The placeholder, shown while the field is empty, holds a localised hint chosen with
            // the same "ar" check.
            val placeholder = ComposableLambdaKt.composableLambda(composer, 1867395478, true) { composer2: Composer, i2: Int ->
                if ((i2 and 81) == 16 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            1867395478,
                            i2,
                            -1,
                            "com.obsalor.sa4s.ui.screens.TicketDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TicketDetailScreen.kt:599)"
                        )
                    }
                    val text = if (lang == "ar") "ملاحظات أو توصيات إضافية" else "Additional feedback or suggestions"
                    TextKt.Text__4IGK_g(
                        text, null, 0L, 0L, null, null,
                        null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null,
                        composer2, 6, 0, 131068
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                }
            }
            // The field fills the width, uses the 12dp rounded shape and the colours above, and
            // reports edits through the remembered handler.
            @Suppress("UNCHECKED_CAST")
            OutlinedTextFieldKt.OutlinedTextField(
                text3,
                onFeedbackChange as (String) -> Unit,
                feedbackModifier,
                false,
                false,
                null,
                null,
                placeholder,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                false,
                5,
                3,
                null,
                shape,
                textFieldColors,
                composer,
                12583344,
                905969664,
                0,
                1310584
            )
            SpacerKt.Spacer(
                Modifier.height(24.dp),
                composer, 6
            )
            val buttonRowModifier = Modifier.fillMaxWidth()
            // The two buttons are separated by a fixed 12dp gap.
            val rowArrangement2: Arrangement.Horizontal = Arrangement.spacedBy(12.dp)
            composer.startReplaceableGroup(693286680)
            ComposerKt.sourceInformation(composer, "CC(Row)P(2,1,3)76@3779L58,77@3842L130:Row.kt#2w3rfo")
            val rowMeasurePolicy2 =
                RowKt.rowMeasurePolicy(rowArrangement2, Alignment.Top, composer, 6)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)77@3132L23,79@3222L420:Layout.kt#80mrfh")
            val compositeKeyHash3 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap3 = composer.currentCompositionLocalMap
            val constructor3 = ComposeUiNode.Constructor
            val modifierMaterializer3 = LayoutKt.modifierMaterializerOf(buttonRowModifier)
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor3)
            } else {
                composer.useNode()
            }
            val constructorImpl3 = Updater.constructor_impl(composer)
            Updater.set_impl_2(constructorImpl3, rowMeasurePolicy2, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl_2(
                constructorImpl3, currentCompositionLocalMap3,
                ComposeUiNode.SetResolvedCompositionLocals
            )
            val setCompositeKeyHash3 = ComposeUiNode.SetCompositeKeyHash
            if (constructorImpl3.inserting || constructorImpl3.rememberedValue() != compositeKeyHash3) {
                constructorImpl3.updateRememberedValue(compositeKeyHash3)
                constructorImpl3.apply(compositeKeyHash3, setCompositeKeyHash3)
            }
            modifierMaterializer3.invoke(
                SkippableUpdater.box_impl(
                    SkippableUpdater.constructor_impl(
                        composer
                    )
                ), composer, 0
            )
            composer.startReplaceableGroup(2058660585)
            ComposerKt.sourceInformationMarkerStart(composer, -326682417, "C78@3887L9:Row.kt#2w3rfo")
            val rowScope: RowScope = RowScopeInstance
            // Both buttons take weight 1, so each gets half of the width that remains after the
            // 12dp gap. RowScopeInstance supplies the weight modifier outside a Row lambda.
            val laterModifier = with(rowScope) { Modifier.weight(1.0f) }
            val shape2 = RoundedCornerShape(12.dp)
            // Both buttons are enabled only while no close request is running. This stops a second
            // submit or a dismissal in mid-request.
            val inverse = !isClosing.value
            composer.startReplaceableGroup(-47171020)
            var onLaterClick = composer.rememberedValue()
            if (onLaterClick === Composer.Empty) {
                // "Later" only hides the dialog. rating and feedback keep their values, so
                // reopening the dialog shows the earlier choices.
                onLaterClick = { showCloseDialog.value = false }
                composer.updateRememberedValue(onLaterClick)
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            val laterClick = onLaterClick as () -> Unit
            val laterContent = ComposableLambdaKt.composableLambda(composer, -81980950, true) { composer2: Composer, i2: Int ->
                if ((i2 and 81) == 16 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(
                            -81980950,
                            i2,
                            -1,
                            "com.obsalor.sa4s.ui.screens.TicketDetailScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TicketDetailScreen.kt:622)"
                        )
                    }
                    val text = if (lang == "ar") "لاحقاً" else "Later"
                    TextKt.Text__4IGK_g(
                        text, null, 0L, 0L, null,
                        FontWeight.SemiBold, null, 0L, null, null, 0L, 0, false, 0,
                        0, null, null,
                        composer2, 6, 0, 131068
                    )
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                }
            }
            // The outlined "Later" button uses the remembered dismiss handler, half-width weight,
            // the enabled flag and the 12dp rounded shape.
            ButtonKt.OutlinedButton(
                laterClick,
                laterModifier,
                inverse,
                shape2,
                null,
                null,
                null,
                null,
                null,
                laterContent,
                composer,
                805306374,
                496
            )
            val closeModifier = with(rowScope) { Modifier.weight(1.0f) }
            val shape3 = RoundedCornerShape(12.dp)
            val inverse2 = !isClosing.value
            // Only the container colour is set, to a fixed ARGB value. Content and disabled
            // colours keep their defaults.
            val buttonColors = ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(
                ColorKt.Color(0xFFE53935L), 0L, 0L, 0L, composer,
                (ButtonDefaults.`$stable` shl 12) or 6, 14
            )
            // A new CloseAndRateClick is built on each pass with the current state holders and
            // serves as the confirm button's onClick.
            ButtonKt.Button(
                CloseAndRateClick(
                    scope, token, ticketId, isClosing, rating, feedback, context, lang,
                    showCloseDialog, showSuccessDialog, ticket, isLoading, error, replies
                ),
                closeModifier,
                inverse2,
                shape3,
                buttonColors,
                null,
                null,
                null,
                null,
                ComposableLambdaKt.composableLambda(composer, -1240219160, true) { _: RowScope, composer2: Composer, i2: Int ->
                    if ((i2 and 81) == 16 && composer2.skipping) {
                        composer2.skipToGroupEnd()
                    } else {
                        // While isClosing is true, the label is replaced by an 18dp white spinner
                        // with a 2dp stroke. Otherwise the bold 13sp "OK" is shown.
                        if (isClosing.value) {
                            ProgressIndicatorKt.CircularProgressIndicator_aMcp0Q(
                                Modifier.size(18.dp), Color.Companion.getWhite_0d7_KjU(),
                                2.dp, 0L, 0, composer2, 438, 24
                            )
                        } else {
                            TextKt.Text__4IGK_g(
                                "OK", null, 0L, TextUnitKt.getSp(13),
                                null, FontWeight.Bold, null, 0L,
                                null, null, 0L, 0,
                                false, 0, 0, null,
                                null, composer2, 199734, 0, 130520
                            )
                        }
                    }
                },
                composer, 805306368, 480
            )
            // Ends the button row's content marker and groups and its node, then does the same for
            // the outer column. Each end matches a start made above.
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // Closes the trace section opened at the start of invoke, again only while tracing is
            // active.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
