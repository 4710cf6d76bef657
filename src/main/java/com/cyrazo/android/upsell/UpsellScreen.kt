/*
 * Builds a full-screen upsell offer in Jetpack Compose: a gradient-backed layer with a background
 * image, a header column with a scrolling list of features, and a white bottom panel with the
 * purchase button and legal links drawn over it. UpsellScreen stacks these in one Box, and
 * BottomElement reports its measured height back through bottomHeightPx. The list then ends with a
 * spacer of that height, so its last row can be scrolled above the panel. Subheader and price
 * strings are parsed as HTML and shown in platform MaterialTextViews. All user actions leave
 * through the four callback parameters.
 */
package com.cyrazo.android.upsell

import android.graphics.Typeface
import android.view.Gravity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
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
import com.cyrazo.android.upsell.model.UpsellItem
import com.cyrazo.android.upsell.view.FeatureItemRow
import com.cyrazo.android.upsell.view.FeatureTitlesRow
import com.google.android.material.textview.MaterialTextView

@Composable
fun UpsellScreen(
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
    // Read once per composition so the pixel height measured from the bottom panel can be turned
    // back into dp for the spacer.
    val density = LocalDensity.current
    // Holds the bottom panel's height in pixels and starts at 0, so on the first frame the
    // trailing spacer has no height. Writing it triggers recomposition, which lets the spacer pick
    // up the measured value.
    var bottomHeightPx by remember { mutableStateOf(0) }
    // Children of this Box are drawn in order, so the image sits behind the column and
    // BottomElement is drawn last, on top of the list. The three gradient stops are spread evenly,
    // so the tint fades to white over the top half and the lower half is plain white.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        colorResource(id = R.color.upsell_gold_gradient_start),
                        Color.White,
                        Color.White,
                    )
                )
            )
    ) {
        // FillWidth scales the image to the screen width and keeps its aspect ratio, so its height
        // follows the width. It has no content description, so screen readers skip it.
        Image(
            painter = painterResource(id = R.drawable.upsell_back_to_school_background),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        Column {
            // SpaceBetween keeps the close icon at the start; the logo fills the remaining width,
            // less its 24dp end padding.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 22.dp, top = 42.dp, end = 22.dp)
            ) {
                // Only this image is clickable in the top row; tapping it calls onClose.
                Image(
                    painter = painterResource(id = R.drawable.ic_close_gray_22dp),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .clickable(onClick = onClose)
                )
                Image(
                    painter = painterResource(id = R.drawable.cozi_gold_logo),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 24.dp)
                )
            }
            // align works here because Text is a direct child of the Column.
            Text(
                text = header,
                fontFamily = FontFamily.SansSerif,
                style = TextStyle(
                    color = colorResource(R.color.neutral_black),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                ),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(30.dp)
            )
            // A platform TextView is used because Compose Text does not render HTML markup. The
            // factory runs only once, to create and style the view. The update block runs again
            // whenever subHeader changes, so new text replaces the old.
            AndroidView(
                factory = {
                    MaterialTextView(it).apply {
                        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
                        gravity = Gravity.CENTER
                        // TextView.setTextSize with no unit uses sp, so this matches 15.sp.
                        textSize = 15f
                        setTextColor(ContextCompat.getColor(context, R.color.neutral_black))
                    }
                }, modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 30.dp, end = 30.dp, bottom = 30.dp),
                update = {
                    it.text = HtmlCompat.fromHtml(
                        subHeader, HtmlCompat.FROM_HTML_MODE_LEGACY,
                    )
                }
            )
            // The column titles above the list get the same 20dp side padding and fishPattern
            // colour as each FeatureItemRow, so they line up.
            FeatureTitlesRow(
                modifier = Modifier
                    .padding(start = 20.dp, end = 20.dp),
                fishPattern = R.color.neutral_beige,
            )
            LazyColumn(modifier = Modifier.padding(start = 20.dp, end = 20.dp)) {
                // Emits one FeatureItemRow per entry, in list order. An empty list shows only the
                // trailing spacer.
                items(features) {
                    FeatureItemRow(item = it, fishPattern = R.color.neutral_beige)
                }
                // The spacer takes the measured height of the BottomElement overlay, so the last
                // feature row can scroll clear of it.
                item {
                    // Example: if the panel measures 300px at a density of 2.0, the spacer becomes
                    // 150dp tall.
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(with(density) { bottomHeightPx.toDp() })
                    )
                }
            }
        }
        // maxOf lets the recorded height only grow. If the panel later shrinks, the spacer keeps
        // its largest size, which avoids a loop of resize and recomposition.
        BottomElement(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .onSizeChanged { bottomHeightPx = maxOf(bottomHeightPx, it.height) },
            price = price,
            footer = footer,
            onUpgradeClick = onUpgradeClick,
            onPrivacyPolicyClick = onPrivacyPolicyClick,
            onTermsClick = onTermsClick,
        )
    }
}

/**
 * Lays out the bottom panel, top to bottom: a divider, the upgrade button showing the title and
 * HTML price, the footer text, then the two legal links. The caller's modifier carries both the
 * alignment and the size measurement.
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
    // The white background hides list rows that scroll underneath this overlay.
    Box(
        modifier = modifier
            .background(Color.White)
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
            modifier = Modifier.fillMaxWidth()
        ) {
            Divider(
                thickness = 2.dp,
                color = colorResource(id = R.color.divider_gray),
                modifier = Modifier.padding(bottom = 13.dp)
            )
            // The button's content is a Column, so the title and price stack vertically inside one
            // clickable area that calls onUpgradeClick.
            Button(
                onClick = onUpgradeClick,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(
                        id = R.color.blue_default
                    )
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        text = stringResource(id = R.string.upgrade_your_account),
                        fontFamily = FontFamily.SansSerif,
                        style = TextStyle(
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                        )
                    )
                    // As with the subheader, the factory sets only the colour and the 15sp size,
                    // and update re-parses price as HTML each time it changes.
                    AndroidView(factory = {
                        MaterialTextView(it).apply {
                            setTextColor(ContextCompat.getColor(context, R.color.white))
                            textSize = 15f
                        }
                    }, modifier = modifier.align(Alignment.CenterHorizontally), update = {
                        it.text = HtmlCompat.fromHtml(
                            price, HtmlCompat.FROM_HTML_MODE_LEGACY,
                        )
                    })
                }
            }
            // The footer is plain Compose Text, so any markup in footer is shown as literal
            // characters.
            Text(
                text = footer,
                style = TextStyle(
                    color = colorResource(R.color.neutral_black),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.SansSerif,
                    textAlign = TextAlign.Center,
                ),
                modifier = Modifier
                    .padding(
                        top = 8.dp,
                        bottom = 8.dp,
                        start = 20.dp,
                        end = 20.dp
                    )
            )
            // Each link gets 12.5dp of padding on its inner side, which leaves a 25dp gap between
            // the two, centred in the row.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 26.dp)
            ) {
                // The clickable area includes the end padding, so taps in the gap beside the link
                // still call onPrivacyPolicyClick.
                Text(
                    text = stringResource(id = R.string.privacy_policy),
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily.SansSerif,
                        textDecoration = TextDecoration.Underline,
                        color = colorResource(id = R.color.blue_default),
                        lineHeight = 19.sp,
                    ),
                    modifier = Modifier
                        .padding(end = 12.5.dp)
                        .clickable(onClick = onPrivacyPolicyClick)
                )
                // The clickable area includes the start padding, so taps in the gap beside the
                // link still call onTermsClick.
                Text(
                    text = stringResource(id = R.string.terms_of_use),
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily.SansSerif,
                        textDecoration = TextDecoration.Underline,
                        color = colorResource(id = R.color.blue_default),
                        lineHeight = 19.sp,
                    ),
                    modifier = Modifier
                        .padding(start = 12.5.dp)
                        .clickable(onClick = onTermsClick)
                )
            }
        }
    }
}

/**
 * Renders the screen in the Android Studio preview with sample strings and three feature entries.
 * It does not run in the app.
 */
@Preview
@Composable
fun UpsellActivityPreview() {
    // The four trailing lambdas are passed by position and fill onClose, onUpgradeClick,
    // onPrivacyPolicyClick and onTermsClick, in that order, as no-ops.
    UpsellScreen(
        header = "Save 50% on your first year of Cozi Gold",
        subHeader = "Get back-to-school ready with Cozi Gold's premium features - offer ends **September 9**",
        footer = "\$39 USD/year after the first year",
        price = "~\$39 USD/yr~ \$19.49 USD",
        features = listOf(
            UpsellItem("description", true, true),
            UpsellItem("description2", true, true),
            UpsellItem("description3", false, true)
        ),
        {},
        {},
        {},
        {},
    )
}
