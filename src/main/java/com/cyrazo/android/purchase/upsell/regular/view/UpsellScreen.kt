/*
 * Builds the regular upsell screen in Compose by stacking layers in one gradient Box: decorative
 * petal images, a large circular feature image, a column with the close icon, logo, title and a
 * scrolling feature list, and a bottom panel with the upgrade button and the policy links. The
 * bottom panel's measured pixel height is written into shared state and read back as bottom
 * content padding for the feature list, so the last rows can scroll clear of the panel that
 * overlays them. All user actions go straight to the callbacks passed in; the screen holds no
 * purchase logic of its own. A preview builds its inputs from one fixed feature and the client
 * configuration provider.
 */
package com.cyrazo.android.purchase.upsell.regular.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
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

import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.purchase.upsell.regular.mapToImage
import com.cyrazo.android.purchase.upsell.regular.mapToTitle
import com.cyrazo.android.purchase.upsell.sale.model.UpsellItem
import com.cyrazo.android.purchase.upsell.shared.utils.listOfFeatures
import com.cyrazo.android.purchase.upsell.shared.view.FeatureItemRow
import com.cyrazo.android.purchase.upsell.shared.view.FeatureTitlesRow
import com.cyrazo.data.model.ClientConfiguration

/**
 * Children of the outer Box draw in declaration order, so each later layer paints over the earlier
 * ones: petals, then the circular image, then the content column, and the bottom panel on top. If
 * features is empty, the list shows only its trailing divider.
 */
@Composable
fun RegularUpsellScreen(
    titleRes: Int,
    imageRes: Int,
    features: List<UpsellItem>,
    price: String,
    onClose: () -> Unit,
    onUpgradeClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsClick: () -> Unit
) {
    // Measured height of the bottom panel, used as bottom content padding for the feature list.
    var bottomPanelHeightPx by remember { mutableStateOf(0) }
    // With three colors, the vertical gradient fades from light_blue at the top to white by the
    // middle and stays white below. navigationBarsPadding comes after background, so the gradient
    // fills the area behind the navigation bar while the children are inset above it.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        colorResource(R.color.light_blue), Color.White, Color.White
                    )
                )
            )
            .navigationBarsPadding()
    ) {

        // offset moves only where the petals are drawn, 27dp right and 10dp down, without changing
        // the space they take up in layout.
        Image(
            painter = painterResource(R.drawable.ic_upsell_top_petals),
            contentDescription = null,
            modifier = Modifier
                .wrapContentSize()
                .offset(x = 27.dp, y = 10.dp),
            contentScale = ContentScale.FillBounds
        )

        // matchParentSize gives this Row the Box's size after the other children are measured,
        // without adding to that size. Arrangement.End puts the petals on the right edge, and the
        // padding starts them 250dp below the top.
        Row(
            modifier = Modifier.matchParentSize(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End
        ) {
            Image(
                painter = painterResource(R.drawable.ic_upsell_bottom_petals),
                contentDescription = null,
                modifier = Modifier
                    .wrapContentSize()
                    .padding(top = 250.dp),
                contentScale = ContentScale.FillBounds
            )
        }

        // The negative y offset and the positive x offset push the 300dp circle 50dp up and 38dp
        // right, so part of it falls past the Box's top and right edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .offset(x = 38.dp, y = -50.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.End
        ) {
            // clip comes after size, so the image is cropped to a 300dp circle. FillBounds
            // stretches the drawable to fill that square even if its proportions differ.
            Image(
                painter = painterResource(imageRes),
                contentDescription = null,
                modifier = Modifier
                    .size(300.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.FillBounds
            )
        }

        // This column is declared before the bottom panel, so the panel covers its lower part.
        // That is why the list needs the measured bottom padding.
        Column (
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With a single child, SpaceBetween leaves the close icon at the start of the row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 42.dp, start = 22.dp, end = 22.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // padding is applied before clickable, so the 6dp bottom padding lies outside the
                // tap area.
                Image(
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .clickable { onClose() },
                    painter = painterResource(R.drawable.ic_close_gray_22dp),
                    contentDescription = null
                )
            }

            // The 150dp top padding places the logo below the upper part of the screen, where the
            // circular image is drawn.
            Image(
                painter = painterResource(R.drawable.cozi_gold_logo),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 19.dp, top = 150.dp),
                alignment = Alignment.TopStart
            )

            // The two padding calls add together: 19dp on each side, 16dp above and 25dp below the
            // title.
            Text(
                modifier = Modifier
                    .padding(horizontal = 19.dp)
                    .padding(top = 16.dp, bottom = 25.dp),
                text = stringResource(titleRes),
                style = TextStyle(
                    color = colorResource(R.color.neutral_black),
                    fontSize = 24.sp,
                    lineHeight = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            )

            FeatureTitlesRow(
                modifier = Modifier.padding(start = 20.dp, end = 20.dp),
                color = R.color.light_blue
            )

            // The bottom padding converts the panel's pixel height with the current density. For
            // example, 300px at density 2.0 becomes 150dp. On the first pass the state is still 0,
            // so the padding starts at zero until onSizeChanged reports the real height.
            LazyColumn(
                modifier = Modifier.padding(start = 20.dp, end = 20.dp),
                contentPadding = PaddingValues(
                    bottom = with(LocalDensity.current) { bottomPanelHeightPx.toDp() }
                )
            ) {
                // One FeatureItemRow is made per UpsellItem. With no key given, rows are
                // identified by their position.
                items(features) { feature ->
                    FeatureItemRow(item = feature, backgroundColorRes = R.color.light_blue)
                }
                // The trailing divider closes the list. It also sits within the bottom padding, so
                // it can scroll up above the panel.
                item {
                    HorizontalDivider()
                }
            }
        }

        // BottomCenter pins the panel to the bottom of the outer Box. onSizeChanged writes the
        // height in pixels to state, which recomposes the screen with the new list padding.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .onSizeChanged { bottomPanelHeightPx = it.height }
        ) {
            BottomElement(
                modifier = Modifier,
                price = price,
                onUpgradeClick = onUpgradeClick,
                onPrivacyPolicyClick = onPrivacyPolicyClick,
                onTermsClick = onTermsClick
            )
        }
    }
}

/**
 * The white background hides any list content that scrolls underneath the panel.
 */
@Composable
fun BottomElement(
    modifier: Modifier,
    price: String,
    onUpgradeClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onTermsClick: () -> Unit
) {
    Box(modifier = modifier.background(color = Color.White)) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 2dp gray divider marks the top edge of the panel, with 13dp of space before the
            // button.
            HorizontalDivider(
                modifier = Modifier.padding(bottom = 13.dp),
                thickness = 2.dp,
                color = colorResource(R.color.divider_gray)
            )
            // The button fills the width less 20dp on each side. Only its container color is
            // overridden, so the other button colors keep their defaults.
            Button(
                onClick = onUpgradeClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.dark_gold),
                )
            ) {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(R.string.upgrade_your_account),
                        style = TextStyle(
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            fontSize = 18.sp
                        ),
                        fontFamily = FontFamily.SansSerif
                    )
                    // price is shown exactly as passed in, with no formatting here. Any marks in
                    // it, such as the tildes in the preview string, appear as literal characters.
                    Text(
                        modifier = modifier.align(Alignment.CenterHorizontally),
                        text = price,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 15.sp,
                            textAlign = TextAlign.Center,
                            fontFamily = FontFamily.SansSerif
                        )
                    )
                }
            }
            // The 12.5dp end padding on the first link and the 12.5dp start padding on the second
            // leave a 25dp gap between them, and the pair is centered.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp, bottom = 26.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center,
            ) {
                // padding comes before clickable, so the half-gap next to each link is not part of
                // its tap area.
                Text(
                    modifier = Modifier
                        .padding(end = (12.5).dp)
                        .clickable { onPrivacyPolicyClick() },
                    text = stringResource(R.string.privacy_policy),
                    style = TextStyle(
                        color = colorResource(R.color.blue_default),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        textDecoration = TextDecoration.Underline,
                        fontFamily = FontFamily.SansSerif,
                        lineHeight = 19.sp
                    )
                )
                Text(
                    modifier = Modifier
                        .padding(start = (12.5).dp)
                        .clickable { onTermsClick() },
                    text = stringResource(R.string.terms_of_use),
                    style = TextStyle(
                        color = colorResource(R.color.blue_default),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        textDecoration = TextDecoration.Underline,
                        fontFamily = FontFamily.SansSerif,
                        lineHeight = 19.sp
                    )
                )
            }
        }
    }
}

/**
 * The preview renders the screen for the ThreeDayView feature, with every callback a no-op.
 */
@Preview
@Composable
fun UpsellActivityPreview() {
    val feature = ClientConfiguration.Feature.ThreeDayView
    val context = LocalContext.current
    // mapToTitle and mapToImage turn the feature into the title and image resource ids. The
    // feature list is read through the ClientConfigurationProvider instance for the preview's
    // context.
    RegularUpsellScreen(
        titleRes = feature.mapToTitle(),
        imageRes = feature.mapToImage(),
        features = listOfFeatures(ClientConfigurationProvider.getInstance(context)),
        price = "~$39 USD/yr~ $19.49 USD",
        onClose = {},
        onUpgradeClick = {},
        onPrivacyPolicyClick = {},
        onTermsClick = {}
    )
}
