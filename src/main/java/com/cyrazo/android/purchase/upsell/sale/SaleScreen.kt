/*
 * Builds a sale upsell screen in Compose: a gradient and background image sit behind a column with
 * a close and logo row, a bold header, an HTML subheader, a feature comparison list and a
 * footnote. A purchase panel is pinned to the bottom of the same Box and overlaps the scrolling
 * list. The panel reports its measured height into shared state. That state becomes the footnote's
 * bottom padding, so the list's last item can scroll out from under the panel. All clicks are
 * passed straight to the caller's lambdas, and the preview composable feeds the screen sample
 * data.
 */
package com.cyrazo.android.purchase.upsell.sale

import android.content.res.Configuration
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.cyrazo.android.R
import com.cyrazo.android.purchase.upsell.sale.model.UpsellItem
import com.cyrazo.android.purchase.upsell.shared.view.FeatureItemRow
import com.cyrazo.android.purchase.upsell.shared.view.FeatureTitlesRow
import com.google.android.material.textview.MaterialTextView

/**
 * Stateless apart from the panel height. Every string and callback comes from the caller, and the
 * header, footer and price are shown as given, except that subHeader and price are parsed as HTML.
 */
@Composable
fun SaleScreen(
    header: String,
    subHeader: String,
    footer: String,
    price: String,
    features: List<UpsellItem>,
    onClose: () -> Unit,
    onUpgradeClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsClick: () -> Unit,
) {
    val density = LocalDensity.current
    // Starts at 0, so the footnote has no bottom padding until the bottom panel has been measured
    // once. After that, each size report can only raise the value, never lower it.
    var bottomHeightPx by remember { mutableStateOf(0) }
    // Box children are drawn in order, so the image is at the back, the column is in the middle
    // and the bottom panel is on top. The three-stop vertical gradient spaces its colors evenly,
    // so the resource color at the top fades to white by the halfway point and stays white below.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        colorResource(id = R.color.upsell_gold_gradient_start),
                        Color.White, Color.White
                    )
                )
            )
            .navigationBarsPadding()
    ) {
        // FillWidth scales the drawable to the full width and keeps its aspect ratio. Its height
        // therefore follows the screen width and is not fixed.
        Image(
            painter = painterResource(id = R.drawable.upsell_back_to_school_background),
            modifier = Modifier.fillMaxWidth(),
            contentDescription = null,
            contentScale = ContentScale.FillWidth
        )
        Column(modifier = Modifier) {
            // Both children are aligned to the Row's bottom edge. The 6dp bottom padding on the
            // close icon raises it slightly above the logo's baseline.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 22.dp, end = 22.dp, top = 42.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_close_gray_22dp),
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .clickable { onClose() },
                    contentDescription = null
                )
                // A Row measures unweighted children in order, so fillMaxWidth here takes the
                // width left after the close icon. The 24dp end padding then shrinks that area.
                Image(
                    painter = painterResource(id = R.drawable.cozi_gold_logo),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 24.dp),
                    contentDescription = null
                )
            }
            Text(
                text = header,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(30.dp),
                fontFamily = FontFamily.SansSerif,
                style = TextStyle(
                    textAlign = TextAlign.Center,
                    fontSize = 28.sp,
                    color = colorResource(id = R.color.neutral_black),
                    fontWeight = FontWeight.Bold
                )
            )

            // A platform TextView is used because subHeader is HTML, and the Spanned result from
            // HtmlCompat keeps its styling there. The factory creates and styles the view once.
            // The update block runs on first composition and again whenever subHeader changes, and
            // each time it re-parses the whole string.
            AndroidView(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 30.dp, end = 30.dp, bottom = 30.dp),
                factory = { context ->
                    MaterialTextView(context).apply {
                        // Applies the typeface only when Typeface.create returns one. Otherwise
                        // the view's default typeface stays in place.
                        Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)?.let { typeface = it }
                        gravity = Gravity.CENTER
                        // The size is set in scaled pixels, so it follows the user's font scale in
                        // the same way as the sp sizes used by the Compose Text elements.
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        setTextColor(ContextCompat.getColor(context, R.color.neutral_black))
                    }
                },
                update = {
                    it.text = HtmlCompat.fromHtml(subHeader, HtmlCompat.FROM_HTML_MODE_LEGACY)
                }
            )

            // Header row for the feature table. It uses the same horizontal padding and color as
            // the rows below, so its columns line up with theirs.
            FeatureTitlesRow(Modifier.padding(start = 20.dp, end = 20.dp), R.color.neutral_beige)
            LazyColumn(
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp)
            ) {
                // Adds one FeatureItemRow for each UpsellItem, in list order. An empty list leaves
                // only the footnote item in the LazyColumn.
                items(features) {
                    FeatureItemRow(it, R.color.neutral_beige)
                }
                item {
                    // As the final item, the footnote carries the bottom panel's height as
                    // padding. For example, 390px at a density of 3.0 converts to 130dp of space,
                    // which lets the footnote scroll fully clear of the overlay.
                    Text(
                        text = stringResource(id = R.string.good_better_best_footnote),
                        modifier = Modifier.padding(top = 2.dp, bottom = with(density) { bottomHeightPx.toDp() }),
                        style = TextStyle(
                            fontSize = 12.sp,
                            lineHeight = 19.sp,
                            color = colorResource(id = R.color.neutral_black)
                        ),
                        fontFamily = FontFamily.SansSerif,
                        fontStyle = FontStyle.Italic
                    )
                }
            }
        }
        // Pinned to the Box's bottom edge and drawn above the list. onSizeChanged writes the
        // larger of the old and new height, which triggers a recomposition that updates the
        // footnote padding.
        BottomElement(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .onSizeChanged { bottomHeightPx = maxOf(bottomHeightPx, it.height) },
            price = price,
            footer = footer,
            onUpgradeClick = onUpgradeClick,
            onPrivacyPolicyClick = onPrivacyPolicyClick,
            onTermsClick = onTermsClick
        )
    }
}

/**
 * The white background hides the list content that scrolls beneath the panel. The modifier the
 * caller passes in sets the panel's alignment and size reporting.
 */
@Composable
fun BottomElement(
    modifier: Modifier,
    price: String,
    footer: String,
    onUpgradeClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsClick: () -> Unit,
) {
    Box(
        modifier = modifier.background(
            Color.White
        )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 2dp divider marks the top edge of the panel. Its 13dp bottom padding separates it
            // from the button.
            HorizontalDivider(
                modifier = Modifier.padding(bottom = 13.dp),
                thickness = 2.dp,
                color = colorResource(R.color.divider_gray)
            )
            // The button fills the width minus 20dp on each side. Its content is a centered
            // column: a fixed title above the price.
            Button(
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.blue_default)
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                onClick = { onUpgradeClick() }
            ) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.upgrade_your_account),
                        style = TextStyle(
                            color = Color.White, fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        ), fontFamily = FontFamily.SansSerif
                    )

                    // The price goes through HtmlCompat, so inline HTML markup in the price string
                    // is rendered as styled text. The update block re-parses it whenever price
                    // changes.
                    AndroidView(
                        modifier = modifier.align(Alignment.CenterHorizontally),
                        factory = { context ->
                            MaterialTextView(context).apply {
                                setTextColor(ContextCompat.getColor(context, R.color.white))
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                            }
                        },
                        update = {
                            it.text =
                                HtmlCompat.fromHtml(price, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }
                    )

                }
            }
            // Plain text, not parsed as HTML, shown small and centered. The 8dp vertical padding
            // keeps it apart from the button and the links.
            Text(
                text = footer,
                modifier = Modifier.padding(start = 20.dp, top = 8.dp, bottom = 8.dp, end = 20.dp),
                style = TextStyle(
                    fontSize = 10.sp, fontWeight = FontWeight.Normal,
                    color = colorResource(id = R.color.neutral_black),
                    fontFamily = FontFamily.SansSerif,
                    textAlign = TextAlign.Center
                )
            )

            // The two links sit centered side by side. The 12.5dp end padding on the first and
            // 12.5dp start padding on the second make a 25dp gap between them. The 26dp bottom
            // padding is the panel's lowest spacing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 26.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Underlined text in the button's blue is made tappable with clickable and
                // forwards each tap to onPrivacyPolicyClick.
                Text(
                    modifier = Modifier
                        .padding(end = 12.5.dp)
                        .clickable { onPrivacyPolicyClick() },
                    text = stringResource(id = R.string.privacy_policy),
                    style = TextStyle(
                        fontSize = 12.sp, fontWeight = FontWeight.Normal,
                        color = colorResource(id = R.color.blue_default),
                        fontFamily = FontFamily.SansSerif,
                        textDecoration = TextDecoration.Underline,
                        lineHeight = 19.sp
                    )
                )
                Text(
                    modifier = Modifier
                        .padding(start = 12.5.dp)
                        .clickable { onTermsClick() },
                    text = stringResource(id = R.string.terms_of_use),
                    style = TextStyle(
                        fontSize = 12.sp, fontWeight = FontWeight.Normal,
                        color = colorResource(id = R.color.blue_default),
                        fontFamily = FontFamily.SansSerif,
                        textDecoration = TextDecoration.Underline,
                        lineHeight = 19.sp
                    )
                )
            }
        }
    }
}


/**
 * Three preview configurations: narrow (360dp) and wide (1280dp) layouts, plus a narrow one with
 * the night-mode flag set.
 */
@Preview(
    name = "5 Features",
    showBackground = true,
    widthDp = 360,
    uiMode = Configuration.ORIENTATION_PORTRAIT
)
@Preview(
    name = "3 Features",
    showBackground = true,
    widthDp = 1280,
    uiMode = Configuration.ORIENTATION_PORTRAIT
)
@Preview(
    name = "5 Features (with dark mode)",
    showBackground = true,
    widthDp = 360,
    uiMode = Configuration.ORIENTATION_PORTRAIT or Configuration.UI_MODE_NIGHT_YES
)
@Composable
fun  UpsellActivityPreview() {
    // Sample rows: two features marked both free and gold, and one marked gold only.
    val features = listOf(
        UpsellItem(R.string.shared_calendar, isFree = true, isGold = true),
        UpsellItem(R.string.to_do, isFree = true, isGold = true),
        UpsellItem(R.string.ad_free, isFree = false, isGold = true),
    )
    // Arguments are positional in the order header, subHeader, footer, price. The click lambdas
    // are no-ops, so the preview reacts to nothing.
    SaleScreen(
        "Save 50% on your first year of Cozi Gold",
        "Get back-to-school ready with Cozi Gold's premium features - offer ends **September 9**",
        "$39 USD/year after the first year",
        "~$39 USD/yr~ $19.49 USD",
        features,
        onClose = {},
        onUpgradeClick = {},
        onTermsClick = {},
        onPrivacyPolicyClick = {})
}
