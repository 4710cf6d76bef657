/*
 * Caches the client configuration in the local row table as Gson JSON, and converts between the
 * ClientConfiguration model and the ClientConfigEntity tree in both directions.
 * storeClientConfiguration writes the entity as JSON under one fixed row id, together with an etag
 * row. getClientConfiguration reads it back only while the row's lastLocalUpdate is still inside
 * the freshness period. mapClientConfigurationToJson flattens the model into an entity, replacing
 * nullable fields with empty strings, false, zero or empty collections.
 * mapJsonToClientConfiguration and mapEntityToClientConfiguration rebuild the model through a
 * chain of private mapEntityTo helpers, one for each nested section. Because one direction fills
 * in defaults and the other rebuilds every section, a round trip turns missing sections into empty
 * objects, except the seasonal campaign, which is left null when it equals the empty entity.
 */
package com.cyrazo.data.repository.config.local

import com.cyrazo.data.model.AdvertisingFeatures
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.FeatureCoziToday
import com.cyrazo.data.model.Model
import com.cyrazo.data.model.Recommends
import com.cyrazo.data.model.TimelyMarketing
import com.cyrazo.data.model.config.ClientConfigEntity
import com.cyrazo.data.model.config.ConfigAppEntity
import com.cyrazo.data.model.config.ConfigAttendeeColorEntity
import com.cyrazo.data.model.config.ConfigCampaignEntity
import com.cyrazo.data.model.config.ConfigColorsEntity
import com.cyrazo.data.model.config.ConfigCuratedEntity
import com.cyrazo.data.model.config.ConfigFeatureAdvertisingEntity
import com.cyrazo.data.model.config.ConfigFeatureGrowthEntity
import com.cyrazo.data.model.config.ConfigFeatureMarketingEntity
import com.cyrazo.data.model.config.ConfigFeatureMealsEntity
import com.cyrazo.data.model.config.ConfigFeatureTodayEntity
import com.cyrazo.data.model.config.ConfigFlagsEntity
import com.cyrazo.data.model.config.ConfigGoldSaleEntity
import com.cyrazo.data.model.config.ConfigImagesEntity
import com.cyrazo.data.model.config.ConfigKeywordsEntity
import com.cyrazo.data.model.config.ConfigLinksEntity
import com.cyrazo.data.model.config.ConfigMarketingActionEntity
import com.cyrazo.data.model.config.ConfigMarketingCardEntity
import com.cyrazo.data.model.config.ConfigMarketingCardImagesEntity
import com.cyrazo.data.model.config.ConfigMarketingCardLinksEntity
import com.cyrazo.data.model.config.ConfigMarketingCardStringsEntity
import com.cyrazo.data.model.config.ConfigNavItemEntity
import com.cyrazo.data.model.config.ConfigRecipeCategoryEntity
import com.cyrazo.data.model.config.ConfigRecommendEntity
import com.cyrazo.data.model.config.ConfigRecommendListEntity
import com.cyrazo.data.model.config.ConfigShowAdEntity
import com.cyrazo.data.model.config.ConfigSkinEntity
import com.cyrazo.data.model.config.ConfigSponsorBirthdayEntity
import com.cyrazo.data.model.config.ConfigSponsorEntity
import com.cyrazo.data.model.config.ConfigStringsEntity
import com.cyrazo.data.model.config.LoveDialogEntity
import com.cyrazo.data.repository.base.BaseLocalDataSource
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.util.exceedsPeriod
import com.cyrazo.data.util.LogUtils
import com.cyrazo.database.dao.RestRowDao
import com.cyrazo.database.model.RestRow
import com.google.gson.Gson
import javax.inject.Inject

/**
 * Implements ClientConfigLocalDataSource on top of BaseLocalDataSource, passing it the same
 * restRowDao. The one injected Gson instance writes rows in storeClientConfiguration and parses
 * them in getClientConfiguration and mapJsonToClientConfiguration, so both sides rely on the same
 * ClientConfigEntity field names.
 */
class ClientConfigLocalDataSourceImpl @Inject constructor(private val restRowDao: RestRowDao,
                                                          private val gson: Gson) :
    ClientConfigLocalDataSource, BaseLocalDataSource(restRowDao) {

    /**
     * Queries rows with change type NONE and data type CLIENT_CONFIGURATION and decodes at most
     * one of them. A null result means either that no row exists or that the row is stale, and
     * callers cannot tell these two cases apart.
     */
    override suspend fun getClientConfiguration(): ClientConfigEntity? {
        // get NONE status
        val clientConfigRows = restRowDao.getRows(
            changeType = ResourceState.ChangeType.NONE.toString(),
            dataType = ResourceState.CoziDataType.CLIENT_CONFIGURATION.toString()
        )
        // An empty list from the DAO means nothing has been stored yet, and that case falls
        // through to the final null.
        if (clientConfigRows.isNotEmpty()) {
            // Only index 0 is read. storeClientConfiguration writes its data row under FIXED_ID
            // every time, so the configuration is kept under a single key.
            val row = clientConfigRows[0]

            // see if local cached version of data is still fresh. if so use it, otherwise return null
            if (row.lastLocalUpdate.exceedsPeriod(PERIOD_OF_FRESHNESS_IN_MS)) {
                // The stale row is not deleted here; it is only skipped, so it stays in the table
                // until the next store.
                return null
            }

            val jsonData = row.data
            // gson.fromJson returns null when the stored text is the JSON literal null, which is
            // what gson.toJson writes for a null entity. So storing null and then reading gives
            // null even while the row is still fresh.
            return gson.fromJson(jsonData, ClientConfigEntity::class.java)
        }

        return null
    }

    /**
     * Writes the entity JSON and its etag row in one insertRows call. lastLocalUpdate is stamped
     * from the current clock, and that starts the freshness window that getClientConfiguration
     * checks. Whether an existing row with FIXED_ID is replaced depends on the DAO's insert, not
     * on this method.
     */
    override suspend fun storeClientConfiguration(clientConfigEntity: ClientConfigEntity?, etag: String?) {
        // first make data base row for the main data
        val dataRow = RestRow(
            id = FIXED_ID,
            changeType = ResourceState.ChangeType.NONE.toString(),
            lastLocalUpdate = System.currentTimeMillis().toInt(),
            dataType = ResourceState.CoziDataType.CLIENT_CONFIGURATION.toString(),
            data = gson.toJson(clientConfigEntity)
        )

        // now make database row for etag
        val etagRow = createEtagRow(
            etag = etag,
            dataType = ResourceState.CoziDataType.CLIENT_CONFIGURATION)

        // listOfNotNull drops the etag row if createEtagRow yields null, so the data row is still
        // written without it.
        restRowDao.insertRows(listOfNotNull(dataRow, etagRow))
    }

    override fun mapClientConfigurationToJson(clientConfiguration: ClientConfiguration): String {
        // Model arrays become lists through toList, and a null array becomes an empty list. A
        // missing mFeatureCoziToday becomes an entity with no card order, no cards and
        // showEveryNthView 0, rather than null.
        val clientConfigEntity = ClientConfigEntity(
            featureKeys = clientConfiguration.mAllowedFeatures?.toList() ?: listOf(),
            features = clientConfiguration.mAvailableFeatures?.toList() ?: listOf(),
            featureToday = clientConfiguration.mFeatureCoziToday?.let { featureCoziToday ->
                ConfigFeatureTodayEntity(
                    cardOrder = if (featureCoziToday.cardOrder != null)
                        featureCoziToday.cardOrder.toList() else listOf(),
                    timelyMarketingCards = featureCoziToday.timelyMarketingCards?.let { map ->
                        val resultMap = mutableMapOf<String, ConfigMarketingCardEntity>()
                        // Every entry keeps its key. A null card value still produces a card: its
                        // strings, slot, icon keys and datetimes are all empty strings, and both
                        // actions have an empty url and label with inApp false.
                        // mapEntityToTimelyMarketing later turns such a card back into a non-null
                        // TimelyMarketing with those empty fields.
                        map.forEach { entry ->
                            resultMap.put(
                                entry.key,
                                ConfigMarketingCardEntity(
                                    strings = ConfigMarketingCardStringsEntity(
                                        cardTitle = entry.value?.mStrings?.mCardTitle
                                            ?: "",
                                        cardBody = entry.value?.mStrings?.mCardBody
                                            ?: ""
                                    ),
                                    cardSlot = entry.value?.mCardSlot ?: "",
                                    images = ConfigMarketingCardImagesEntity(
                                        marketingCardPhoto = entry.value?.mImages?.mPhotoUrl ?: ""
                                    ),
                                    links = ConfigMarketingCardLinksEntity(
                                        cardAction = mapLinkToMarketingActionEntity(
                                            entry.value?.mLinks?.mCardAction
                                        ),
                                        buttonAction = mapLinkToMarketingActionEntity(
                                            entry.value?.mLinks?.mButtonAction
                                        )
                                    ),
                                    cardIconKey = entry.value?.mCardIconKey ?: "",
                                    buttonIconKey = entry.value?.mButtonIconKey ?: "",
                                    startNaiveDatetime = entry.value?.mStartNaiveDatetime ?: "",
                                    endNaiveDatetime = entry.value?.mEndNaiveDatetime ?: ""
                                )
                            )
                        }
                        // return@let passes the filled map out of the let block. When
                        // timelyMarketingCards is null the block is skipped, and the elvis
                        // supplies an empty map.
                        return@let resultMap
                    } ?: mapOf(),
                    advertising = ConfigShowAdEntity(
                        showEveryNthView = featureCoziToday.advertising?.mShowEveryNthView ?:
                        0
                    )
                )
            } ?: ConfigFeatureTodayEntity(listOf(), mapOf(), ConfigShowAdEntity(0)),
            featureAdvertising = ConfigFeatureAdvertisingEntity(
                suppressAds = clientConfiguration.mAdvertisingFeatures?.suppressAds
                    ?: false,
                sponsor = ConfigSponsorEntity(
                    ConfigSponsorBirthdayEntity(
                        logoLinkUrl = clientConfiguration.mAdvertisingFeatures?.mSponsor
                            ?.mBirthdays?.mLogoLinkUrl ?: "",
                        trackingUrl = clientConfiguration.mAdvertisingFeatures?.mSponsor
                            ?.mBirthdays?.mTrackingUrl ?: "",
                        logoUrl = clientConfiguration.mAdvertisingFeatures?.mSponsor
                            ?.mBirthdays?.mLogoUrl ?: ""
                    )
                ),
                adXClicksPerUpsellDefault = clientConfiguration.mAdvertisingFeatures
                    ?.mAdXClicksPerUpsellDefault ?: 0,
                keywords = ConfigKeywordsEntity(
                    todo = clientConfiguration.mAdvertisingFeatures?.mKeywords
                        ?.mTodoKeywords?.toList() ?: listOf(),
                    shopping = clientConfiguration.mAdvertisingFeatures?.mKeywords
                        ?.mShoppingKeywords?.toList() ?: listOf(),
                    calendar = clientConfiguration.mAdvertisingFeatures?.mKeywords
                        ?.mCalendarKeywords?.toList() ?: listOf()
                ),
                recommends = ConfigRecommendListEntity(
                    shopping = mapRecommendationsToEntityList(
                        clientConfiguration.mAdvertisingFeatures?.mRecommends?.mShopping
                    ),
                    todo = mapRecommendationsToEntityList(
                        clientConfiguration.mAdvertisingFeatures?.mRecommends?.mTodo
                    )
                )
            ),
            featureGrowth = ConfigFeatureGrowthEntity(
                loveDialog = LoveDialogEntity(
                    initialOpens = clientConfiguration.mGrowth?.ratingFeature
                        ?.initialOpens ?: 0,
                    fanDays = clientConfiguration.mGrowth?.ratingFeature?.fanDays
                        ?: 0,
                    riskDays = clientConfiguration.mGrowth?.ratingFeature?.riskDays
                        ?: 0
                )
            ),
            featureMarketing = ConfigFeatureMarketingEntity(
                seasonalCampaign = ConfigCampaignEntity(
                    cardName = clientConfiguration.mMarketing?.seasonalCampaign
                        ?.cardName ?: "",
                    lists = clientConfiguration.mMarketing?.seasonalCampaign
                        ?.urls ?: listOf()
                ),
                goldSale = ConfigGoldSaleEntity(
                    offerCode = clientConfiguration.mMarketing?.goldSale
                        ?.offerCode ?: "",
                    offerCodeUrl = clientConfiguration.mMarketing?.goldSale
                        ?.offerCodeUrl ?: "",
                    headerText = clientConfiguration.mMarketing?.goldSale
                        ?.headerText ?: "",
                    subHeaderText = clientConfiguration.mMarketing?.goldSale
                        ?.subHeaderText ?: "",
                    footerText = clientConfiguration.mMarketing?.goldSale
                        ?.footerText ?: "",
                    buttonPriceText = clientConfiguration.mMarketing?.goldSale
                        ?.buttonPriceText ?: ""
                )
            ),
            featureMeals = ConfigFeatureMealsEntity(
                curated = ConfigCuratedEntity(
                    recipes = clientConfiguration.mMealsFeature?.mCurated
                        ?.mRecipes?.map {
                            // Each recipe category's three strings default to empty, while
                            // mIsSponsored and mIsUpsell are passed through with no default.
                            ConfigRecipeCategoryEntity(
                                category = it.mCategory ?: "",
                                isSponsored = it.mIsSponsored,
                                tag = it.mTag ?: "",
                                urlKey = it.mUrlKey ?: "",
                                isUpsell = it.mIsUpsell
                            )
                        } ?: listOf()
                )
            ),
            app = ConfigAppEntity(
                images = ConfigImagesEntity(
                    navBackground = clientConfiguration.mApp?.mImages
                        ?.mNavBackground ?: "",
                    background = clientConfiguration.mApp?.mImages?.mBackground
                        ?: "",
                    recipePlaceholderThumbnail = clientConfiguration.mApp?.mImages
                        ?.mRecipePlaceholderThumbnailUrl ?: "",
                    thumbnail = clientConfiguration.mApp?.mImages?.mThumbnailUrl
                        ?: "",
                    cobrandpickerlogo = clientConfiguration.mApp?.mImages
                        ?.mCobrandPickerLogoUrl ?: ""
                ),
                colors = ConfigColorsEntity(
                    attendeePalette = clientConfiguration.mApp?.mColors
                        ?.mAttendeePallete ?: mapOf(),
                    attendeeList = clientConfiguration.mApp?.mColors?.mAttendeeList
                        ?.map {
                            // The model's background color and its name become color and name, the
                            // foreground color becomes text, and opacity is copied with no
                            // default. mapEntitiesToAttendeeList applies the reverse renaming.
                            ConfigAttendeeColorEntity(
                                color = it.mBackgroundColor ?: "",
                                name = it.mBackgroundColorName ?: "",
                                text = it.mForegroundColor ?: "",
                                opacity = it.mBackgroundOpacity
                            )
                        } ?: listOf(),
                    header = clientConfiguration.mApp?.mColors?.mHeader ?: "",
                    accent = clientConfiguration.mApp?.mColors?.mAccent ?: "",
                    navTextActive = clientConfiguration.mApp?.mColors
                        ?.mNavTextActive ?: "",
                    navTextPassive = clientConfiguration.mApp?.mColors
                        ?.mNavTextPassive ?: "",
                    titleBar = clientConfiguration.mApp?.mColors?.mTitleBar ?: "",
                    background = clientConfiguration.mApp?.mColors?.mBackground
                        ?: "",
                    titleBarText = clientConfiguration.mApp?.mColors
                        ?.mTitleBarText ?: "",
                    navBackground = clientConfiguration.mApp?.mColors
                        ?.mNavBackground ?: "",
                    calMonthViewDayNum = clientConfiguration.mApp?.mColors
                        ?.mCalMonthViewDayNum ?: ""
                ),
                flags = ConfigFlagsEntity(
                    centeredNav = clientConfiguration.mApp?.mFlags?.mCenteredNav
                        ?: false,
                    orangeCheckboxes = clientConfiguration.mApp?.mFlags
                        ?.mOrangeCheckboxes ?: false,
                    visibleToUser = clientConfiguration.mApp?.mFlags?.mVisibleToUser
                        ?: false
                ),
                strings = ConfigStringsEntity(
                    userFriendlyName = clientConfiguration.mApp?.mStrings
                        ?.mUserFriendlyName ?: "",
                    appNameShort = clientConfiguration.mApp?.mStrings?.mAppNameShort
                        ?: "",
                    comScoreId = clientConfiguration.mApp?.mStrings?.mComScoreId
                        ?: "",
                    description = clientConfiguration.mApp?.mStrings?.mDescription
                        ?: "",
                    removeText = clientConfiguration.mApp?.mStrings
                        ?.mRemoveText ?: "",
                    addText = clientConfiguration.mApp?.mStrings?.mAddText ?: "",
                    trademarkText = clientConfiguration.mApp?.mStrings
                        ?.mTrademarkText ?: "",
                    appNameLong = clientConfiguration.mApp?.mStrings?.mAppNameLong
                        ?: ""
                ),
                links = ConfigLinksEntity(
                    partnerNavItem = mapLinkToNavItemEntity(clientConfiguration
                        .mApp?.mLinks?.mPartnerNavItem),
                    editorialNavItem = mapLinkToNavItemEntity(clientConfiguration
                        .mApp?.mLinks?.mEditorialNavItem),
                    backgroundButton = mapLinkToNavItemEntity(clientConfiguration
                        .mApp?.mLinks?.mBackgroundButton),
                    bizDevNavItem = mapLinkToNavItemEntity(clientConfiguration
                        .mApp?.mLinks?.mBizDevNavItem),
                    introMessage = mapLinkToNavItemEntity(clientConfiguration
                        .mApp?.mLinks?.mIntroMessage),
                    marketingNavItem = mapLinkToNavItemEntity(clientConfiguration
                        .mApp?.mLinks?.mMarketingNavItem),
                    backgroundTracking = mapLinkToNavItemEntity(clientConfiguration
                        .mApp?.mLinks?.mBackgroundTracking)
                )
            ),
            skin = ConfigSkinEntity(
                type = clientConfiguration.mSkin?.mType ?: "",
                name = clientConfiguration.mSkin?.mName ?: ""
            )
        )

        // The entity, not the model, is serialised, so the stored JSON follows the entity's field
        // names and nesting. That is the shape getClientConfiguration and
        // mapJsonToClientConfiguration parse back.
        val clientConfigEntityJson = gson.toJson(clientConfigEntity)

        // The whole message, including a second serialisation of the model through
        // Model.getJSONStringOfObject, is built before LogUtils.d is called.
        LogUtils.d(
            LOG_TAG, "original client config: " + Model
                .getJSONStringOfObject(clientConfiguration)
                    + ", entity json: " + clientConfigEntityJson
        )

        return clientConfigEntityJson
    }

    /**
     * Parses the JSON into a ClientConfigEntity and rebuilds the model from it. A null json makes
     * gson.fromJson return null, which mapEntityToClientConfiguration turns into an empty
     * ClientConfiguration rather than null.
     */
    override fun mapJsonToClientConfiguration(json: String?): ClientConfiguration {
        val clientConfigEntity = gson.fromJson(json, ClientConfigEntity::class.java)

        val clientConfig = mapEntityToClientConfiguration(clientConfigEntity)

        LogUtils.d(
            LOG_TAG, "original json: " + json
                    + ", client config: " + Model.getJSONStringOfObject(clientConfig)
        )

        return clientConfig
    }

    /**
     * Always returns a new ClientConfiguration. With a null entity nothing is assigned, so every
     * field keeps whatever ClientConfiguration() gives it. With a non-null entity all nine fields
     * are set: two through toTypedArray and seven through helpers that each build a fresh section
     * object.
     */
    override fun mapEntityToClientConfiguration(entity: ClientConfigEntity?):
            ClientConfiguration {
        val clientConfig = ClientConfiguration()

        if (entity != null) {
            // Entity lists become new arrays through toTypedArray, matching the array-typed model
            // fields; an empty list gives an empty array.
            clientConfig.mAllowedFeatures = entity.featureKeys.toTypedArray()
            clientConfig.mAvailableFeatures = entity.features.toTypedArray()
            clientConfig.mFeatureCoziToday = mapEntityToCoziToday(entity.featureToday)
            clientConfig.mAdvertisingFeatures = mapEntityToAdvertisingFeatures(entity.featureAdvertising)
            clientConfig.mGrowth = mapEntityToGrowth(entity.featureGrowth)
            clientConfig.mMarketing = mapEntityToMarketing(entity.featureMarketing)
            clientConfig.mMealsFeature = mapEntityToMeals(entity.featureMeals)
            clientConfig.mApp = mapEntityToApp(entity.app)
            clientConfig.mSkin = mapEntityToSkin(entity.skin)
        }

        return clientConfig
    }

    /**
     * A null link becomes an action with empty url and label and inApp false, so both card actions
     * are always present in the entity.
     */
    private fun mapLinkToMarketingActionEntity(link: ClientConfiguration.App.Links.Link?):
            ConfigMarketingActionEntity {
        return ConfigMarketingActionEntity(
            url = link?.mUrl ?: "",
            inApp = link?.mInApp ?: false,
            label = link?.mLabel ?: ""
        )
    }

    /**
     * A null list becomes an empty list. Inside each recommendation, null strings become empty
     * strings and a null keywords array becomes an empty list, and the original order is kept.
     */
    private fun mapRecommendationsToEntityList(list: List<Recommends.Recommendation>?):
            List<ConfigRecommendEntity> {
        return list?.map {
            ConfigRecommendEntity(
                text = it.mText ?: "",
                trackingUrl = it.mTrackingUrl ?: "",
                sponsorship = it.mSponsorship ?: "",
                iconUrl = it.mIconUrl ?: "",
                keywords = it.mKeywords?.toList() ?: listOf()
            )
        } ?: listOf()
    }

    /**
     * Uses the same defaults as mapLinkToMarketingActionEntity but builds a ConfigNavItemEntity.
     * All seven app links go through it, so a missing link is stored as an empty nav item and
     * comes back later as a Link with empty fields.
     */
    private fun mapLinkToNavItemEntity(link: ClientConfiguration.App.Links.Link?): ConfigNavItemEntity {
        return ConfigNavItemEntity(
            url = link?.mUrl ?: "",
            inApp = link?.mInApp ?: false,
            label = link?.mLabel ?: ""
        )
    }

    /**
     * Always builds a non-null FeatureCoziToday, even though the return type allows null. A card
     * entry whose value is null keeps its key with a null value, because let is skipped for it.
     * Every other entry goes through mapEntityToTimelyMarketing.
     */
    private fun mapEntityToCoziToday(featureTodayEntity: ConfigFeatureTodayEntity): FeatureCoziToday? {
        val coziToday = FeatureCoziToday()
        coziToday.cardOrder = featureTodayEntity.cardOrder.toTypedArray()
        coziToday.timelyMarketingCards = featureTodayEntity.timelyMarketingCards.mapValues {
            it.value?.let(::mapEntityToTimelyMarketing)
        }
        // A fresh Advertising is created first, so the safe call on the next line always reaches
        // it. A showEveryNthView of 0, the forward default, is copied back as 0.
        coziToday.advertising = FeatureCoziToday.Advertising()
        coziToday.advertising?.mShowEveryNthView =
            featureTodayEntity.advertising.showEveryNthView

        return coziToday
    }

    /**
     * Copies each card field one to one and never returns null. The nested strings, images and
     * links are rebuilt through the overloads that take the ConfigMarketingCard entities, not the
     * ones used for the app section.
     */
    private fun mapEntityToTimelyMarketing(timelyMarketingEntity: ConfigMarketingCardEntity):
            TimelyMarketing? {
        val timelyMarketing = TimelyMarketing()
        timelyMarketing.mStrings = mapEntityToStrings(timelyMarketingEntity.strings)
        timelyMarketing.mCardSlot = timelyMarketingEntity.cardSlot
        timelyMarketing.mImages = mapEntityToImages(timelyMarketingEntity.images)
        timelyMarketing.mLinks = mapEntityToLinks(timelyMarketingEntity.links)
        timelyMarketing.mCardIconKey = timelyMarketingEntity.cardIconKey
        timelyMarketing.mButtonIconKey = timelyMarketingEntity.buttonIconKey
        timelyMarketing.mStartNaiveDatetime = timelyMarketingEntity.startNaiveDatetime
        timelyMarketing.mEndNaiveDatetime = timelyMarketingEntity.endNaiveDatetime
        return timelyMarketing
    }

    /**
     * This overload is for card strings; Kotlin picks it over the app-level mapEntityToStrings by
     * its ConfigMarketingCardStringsEntity parameter.
     */
    private fun mapEntityToStrings(stringsEntity: ConfigMarketingCardStringsEntity):
            TimelyMarketing.TimelyMarketingStrings {
        val strings = TimelyMarketing.TimelyMarketingStrings()
        strings.mCardTitle = stringsEntity.cardTitle
        strings.mCardBody = stringsEntity.cardBody
        return strings
    }

    /**
     * Carries only the photo URL. It is separate from mapEntityToImage, which builds the app-level
     * images.
     */
    private fun mapEntityToImages(imagesEntity: ConfigMarketingCardImagesEntity):
            TimelyMarketing.TimelyMarketingImages {
        val images = TimelyMarketing.TimelyMarketingImages()
        images.mPhotoUrl = imagesEntity.marketingCardPhoto
        return images
    }

    /**
     * This is the card-level overload of mapEntityToLinks. Each of the two actions goes through
     * the ConfigMarketingActionEntity overload of mapEntityToLink.
     */
    private fun mapEntityToLinks(linksEntity: ConfigMarketingCardLinksEntity):
            TimelyMarketing.TimelyMarketingLinks {
        val links = TimelyMarketing.TimelyMarketingLinks()
        links.mCardAction = mapEntityToLink(linksEntity.cardAction)
        links.mButtonAction = mapEntityToLink(linksEntity.buttonAction)
        return links
    }

    /**
     * Reverses mapLinkToMarketingActionEntity. An action stored from a null link comes back as a
     * Link with empty url and label and inApp false, not as null.
     */
    private fun mapEntityToLink(marketingActionEntity: ConfigMarketingActionEntity):
            ClientConfiguration.App.Links.Link {
        val link = ClientConfiguration.App.Links.Link()
        link.mUrl = marketingActionEntity.url
        link.mInApp = marketingActionEntity.inApp
        link.mLabel = marketingActionEntity.label
        return link
    }

    /**
     * Rebuilds the advertising section from its five entity parts. suppressAds and the clicks
     * default are copied directly, and the sponsor, keywords and recommends go through their own
     * helpers.
     */
    private fun mapEntityToAdvertisingFeatures(featureAdvertisingEntity: ConfigFeatureAdvertisingEntity):
            AdvertisingFeatures {
        val advertisingFeatures = AdvertisingFeatures()
        advertisingFeatures.suppressAds = featureAdvertisingEntity.suppressAds
        advertisingFeatures.mSponsor = mapEntityToSponsorContainer(featureAdvertisingEntity.sponsor)
        advertisingFeatures.mAdXClicksPerUpsellDefault = featureAdvertisingEntity.adXClicksPerUpsellDefault
        advertisingFeatures.mKeywords = mapEntityToKeywords(featureAdvertisingEntity.keywords)
        advertisingFeatures.mRecommends = mapEntityToRecommends(featureAdvertisingEntity.recommends)
        return advertisingFeatures
    }

    /**
     * The container holds only the birthday sponsor, and it is always set, so a missing sponsor
     * returns as one with three empty URLs.
     */
    private fun mapEntityToSponsorContainer(sponsorEntity: ConfigSponsorEntity):
            AdvertisingFeatures.SponsorContainer {
        val sponsorContainer = AdvertisingFeatures.SponsorContainer()
        sponsorContainer.mBirthdays = mapEntityToSponsor(sponsorEntity.birthdays)
        return sponsorContainer
    }

    private fun mapEntityToSponsor(sponsorBirthdayEntity: ConfigSponsorBirthdayEntity):
            AdvertisingFeatures.Sponsor {
        val sponsor = AdvertisingFeatures.Sponsor()
        sponsor.mLogoLinkUrl = sponsorBirthdayEntity.logoLinkUrl
        sponsor.mTrackingUrl = sponsorBirthdayEntity.trackingUrl
        sponsor.mLogoUrl = sponsorBirthdayEntity.logoUrl
        return sponsor
    }

    /**
     * Each keyword list becomes a new array, so an empty list comes back as an empty array rather
     * than null.
     */
    private fun mapEntityToKeywords(keywordsEntity: ConfigKeywordsEntity):
            AdvertisingFeatures.KeywordsContainer {
        val keywords = AdvertisingFeatures.KeywordsContainer()
        keywords.mTodoKeywords = keywordsEntity.todo.toTypedArray()
        keywords.mShoppingKeywords = keywordsEntity.shopping.toTypedArray()
        keywords.mCalendarKeywords = keywordsEntity.calendar.toTypedArray()
        return keywords
    }

    private fun mapEntityToRecommends(recommendsEntity: ConfigRecommendListEntity):
            Recommends {
        val recommends = Recommends()
        recommends.mShopping = mapEntitiesToRecommendations(recommendsEntity.shopping)
        recommends.mTodo = mapEntitiesToRecommendations(recommendsEntity.todo)
        return recommends
    }

    /**
     * Produces one Recommendation per entity in the same order, and each keywords list becomes an
     * array again.
     */
    private fun mapEntitiesToRecommendations(recommendsEntityList: List<ConfigRecommendEntity>):
            List<Recommends.Recommendation> {
        return recommendsEntityList.map {
            Recommends.Recommendation().apply {
                mText = it.text
                mTrackingUrl = it.trackingUrl
                mSponsorship = it.sponsorship
                mIconUrl = it.iconUrl
                mKeywords = it.keywords.toTypedArray()
            }
        }
    }

    /**
     * The entity's loveDialog feeds the model's ratingFeature. A missing rating feature on the way
     * in therefore returns with initialOpens, fanDays and riskDays all 0.
     */
    private fun mapEntityToGrowth(growthEntity: ConfigFeatureGrowthEntity):
            ClientConfiguration.Growth {
        val growth = ClientConfiguration.Growth()
        growth.ratingFeature = mapEntityToRatingFeature(growthEntity.loveDialog)
        return growth
    }

    private fun mapEntityToRatingFeature(loveDialogEntity: LoveDialogEntity):
            ClientConfiguration.RatingFeature {
        val ratingFeature = ClientConfiguration.RatingFeature()
        ratingFeature.initialOpens = loveDialogEntity.initialOpens
        ratingFeature.fanDays = loveDialogEntity.fanDays
        ratingFeature.riskDays = loveDialogEntity.riskDays
        return ratingFeature
    }

    /**
     * takeIf compares the campaign with a freshly built ConfigCampaignEntity() and drops it only
     * when the two are equal. That means a campaign whose values all match that default is also
     * dropped. Gold sale has no such check, so a missing gold sale comes back with six empty
     * strings.
     */
    private fun mapEntityToMarketing(marketingEntity: ConfigFeatureMarketingEntity):
            ClientConfiguration.Marketing {
        val marketing = ClientConfiguration.Marketing()
        // A missing campaign maps to the empty entity; it stays null here, as in the service's JSON.
        marketing.seasonalCampaign = marketingEntity.seasonalCampaign
            .takeIf { it != ConfigCampaignEntity() }?.let(::mapEntityToSeasonalCampaign)
        marketing.goldSale = mapEntityToGoldSale(marketingEntity.goldSale)
        return marketing
    }

    /**
     * The entity's lists field feeds the model's urls, the reverse of the forward mapping.
     */
    private fun mapEntityToSeasonalCampaign(campaignEntity: ConfigCampaignEntity):
            ClientConfiguration.Marketing.SeasonalCampaign {
        val seasonalCampaign = ClientConfiguration.Marketing.SeasonalCampaign()
        seasonalCampaign.cardName = campaignEntity.cardName
        seasonalCampaign.urls = campaignEntity.lists
        return seasonalCampaign
    }

    private fun mapEntityToGoldSale(goldSaleEntity: ConfigGoldSaleEntity):
            ClientConfiguration.Marketing.GoldSale {
        val goldSale = ClientConfiguration.Marketing.GoldSale()
        goldSale.offerCode = goldSaleEntity.offerCode
        goldSale.offerCodeUrl = goldSaleEntity.offerCodeUrl
        goldSale.headerText = goldSaleEntity.headerText
        goldSale.subHeaderText = goldSaleEntity.subHeaderText
        goldSale.footerText = goldSaleEntity.footerText
        goldSale.buttonPriceText = goldSaleEntity.buttonPriceText
        return goldSale
    }

    private fun mapEntityToMeals(mealsEntity: ConfigFeatureMealsEntity):
            ClientConfiguration.MealsFeature {
        val mealsFeature = ClientConfiguration.MealsFeature()
        mealsFeature.mCurated = mapEntityToCurated(mealsEntity.curated)
        return mealsFeature
    }

    /**
     * Recipe categories are mapped to a list first and then copied into the array that the model
     * holds.
     */
    private fun mapEntityToCurated(curatedEntity: ConfigCuratedEntity):
            ClientConfiguration.MealsFeature.Curated {
        val curated = ClientConfiguration.MealsFeature.Curated()
        curated.mRecipes = mapEntitiesToRecipeCategories(curatedEntity.recipes).toTypedArray()
        return curated
    }

    private fun mapEntitiesToRecipeCategories(recipeCategoryEntityList: List<ConfigRecipeCategoryEntity>):
            List<ClientConfiguration.MealsFeature.Curated.RecipeCategory> {
        // Order is kept. isSponsored and isUpsell copy straight back, and the strings return as
        // stored, so empty ones stay empty.
        return recipeCategoryEntityList.map {
            ClientConfiguration.MealsFeature.Curated.RecipeCategory().apply {
                mCategory = it.category
                mIsSponsored = it.isSponsored
                mTag = it.tag
                mUrlKey = it.urlKey
                mIsUpsell = it.isUpsell
            }
        }
    }

    /**
     * All five app parts are always rebuilt. Here mapEntityToStrings and mapEntityToLinks resolve
     * to the overloads for ConfigStringsEntity and ConfigLinksEntity.
     */
    private fun mapEntityToApp(appEntity: ConfigAppEntity): ClientConfiguration.App {
        val app = ClientConfiguration.App()
        app.mImages = mapEntityToImage(appEntity.images)
        app.mColors = mapEntityToColor(appEntity.colors)
        app.mFlags = mapEntityToFlags(appEntity.flags)
        app.mStrings = mapEntityToStrings(appEntity.strings)
        app.mLinks = mapEntityToLinks(appEntity.links)

        return app
    }

    private fun mapEntityToImage(imagesEntity: ConfigImagesEntity):
            ClientConfiguration.App.Images {
        val images = ClientConfiguration.App.Images()
        images.mNavBackground = imagesEntity.navBackground
        images.mBackground = imagesEntity.background
        images.mRecipePlaceholderThumbnailUrl = imagesEntity.recipePlaceholderThumbnail
        images.mThumbnailUrl = imagesEntity.thumbnail
        images.mCobrandPickerLogoUrl = imagesEntity.cobrandpickerlogo
        return images
    }

    /**
     * attendeePalette is assigned as it is, while the attendee list goes through
     * mapEntitiesToAttendeeList and then into an array.
     */
    private fun mapEntityToColor(colorsEntity: ConfigColorsEntity):
            ClientConfiguration.App.Colors {
        val colors = ClientConfiguration.App.Colors()
        colors.mAttendeePallete = colorsEntity.attendeePalette
        colors.mAttendeeList = mapEntitiesToAttendeeList(colorsEntity.attendeeList)
            .toTypedArray()
        colors.mHeader = colorsEntity.header
        colors.mAccent = colorsEntity.accent
        colors.mNavTextActive = colorsEntity.navTextActive
        colors.mNavTextPassive = colorsEntity.navTextPassive
        colors.mTitleBar = colorsEntity.titleBar
        colors.mBackground = colorsEntity.background
        colors.mTitleBarText = colorsEntity.titleBarText
        colors.mNavBackground = colorsEntity.navBackground
        colors.mCalMonthViewDayNum = colorsEntity.calMonthViewDayNum

        return colors
    }

    private fun mapEntitiesToAttendeeList(attendeeList: List<ConfigAttendeeColorEntity>):
            List<ClientConfiguration.App.Colors.AttendeeColor> {
        // Reverses the renaming done in mapClientConfigurationToJson: color becomes background
        // color, name becomes its name, and text becomes foreground color.
        return attendeeList.map {
            ClientConfiguration.App.Colors.AttendeeColor().apply {
                mBackgroundColor = it.color
                mBackgroundColorName = it.name
                mForegroundColor = it.text
                mBackgroundOpacity = it.opacity
            }
        }
    }

    /**
     * The three flags copy straight back, so any flag that was missing on the way in returns as
     * false.
     */
    private fun mapEntityToFlags(flagsEntity: ConfigFlagsEntity):
            ClientConfiguration.App.Flags {
        val flags = ClientConfiguration.App.Flags()
        flags.mCenteredNav = flagsEntity.centeredNav
        flags.mOrangeCheckboxes = flagsEntity.orangeCheckboxes
        flags.mVisibleToUser = flagsEntity.visibleToUser
        return flags
    }

    private fun mapEntityToStrings(stringsEntity: ConfigStringsEntity):
            ClientConfiguration.App.Strings {
        val strings = ClientConfiguration.App.Strings()
        strings.mUserFriendlyName = stringsEntity.userFriendlyName
        strings.mAppNameShort = stringsEntity.appNameShort
        strings.mComScoreId = stringsEntity.comScoreId
        strings.mDescription = stringsEntity.description
        strings.mRemoveText = stringsEntity.removeText
        strings.mAddText = stringsEntity.addText
        strings.mTrademarkText = stringsEntity.trademarkText
        strings.mAppNameLong = stringsEntity.appNameLong
        return strings
    }

    /**
     * All seven links are rebuilt through the ConfigNavItemEntity overload of mapEntityToLink, so
     * none of them is null afterwards.
     */
    private fun mapEntityToLinks(linksEntity: ConfigLinksEntity):
            ClientConfiguration.App.Links {
        val links = ClientConfiguration.App.Links()
        links.mPartnerNavItem = mapEntityToLink(linksEntity.partnerNavItem)
        links.mEditorialNavItem = mapEntityToLink(linksEntity.editorialNavItem)
        links.mBackgroundButton = mapEntityToLink(linksEntity.backgroundButton)
        links.mBizDevNavItem = mapEntityToLink(linksEntity.bizDevNavItem)
        links.mIntroMessage = mapEntityToLink(linksEntity.introMessage)
        links.mMarketingNavItem = mapEntityToLink(linksEntity.marketingNavItem)
        links.mBackgroundTracking = mapEntityToLink(linksEntity.backgroundTracking)
        return links
    }

    /**
     * Sets the same three fields as the marketing-action overload. Both overloads produce
     * ClientConfiguration.App.Links.Link, so card actions and nav items share one model class.
     */
    private fun mapEntityToLink(configNavItemEntity: ConfigNavItemEntity):
            ClientConfiguration.App.Links.Link {
        val link = ClientConfiguration.App.Links.Link()
        link.mUrl = configNavItemEntity.url
        link.mInApp = configNavItemEntity.inApp
        link.mLabel = configNavItemEntity.label
        return link
    }

    /**
     * Type and name copy straight back; a missing skin comes back with both set to empty strings.
     */
    private fun mapEntityToSkin(skinEntity: ConfigSkinEntity):
            ClientConfiguration.Skin {
        val skin = ClientConfiguration.Skin()
        skin.mType = skinEntity.type
        skin.mName = skinEntity.name
        return skin
    }

    /**
     * These constants are shared by the read path, the write path and the debug logging in both
     * mapping directions.
     */
    companion object {
        // data we store on local device have a max amount of time of so they can remain fresh
        private const val PERIOD_OF_FRESHNESS_IN_MS = 1000 * 60 * 10 // 10 mins
        /**
         * This tag is passed to LogUtils.d by both mapClientConfigurationToJson and
         * mapJsonToClientConfiguration.
         */
        private const val LOG_TAG = "ClientConfigLocalDataSourceImpl"
        /**
         * Row id for the configuration data row, written by every call to
         * storeClientConfiguration.
         */
        private const val FIXED_ID = "ab03798a-e172-45de-a199-52b119e1c64b"
    }
}
