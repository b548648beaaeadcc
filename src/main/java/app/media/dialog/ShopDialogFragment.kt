/*
 * Shows the app's subscription and one-time purchase choices, using offers read from the host
 * activity's billing helper, and starts a purchase when one is tapped. onCreateDialog inflates the
 * binding and splits subscription offers into monthly ("P1M") and yearly ("P1Y") lists through
 * getMonthlyOffers and getYearlyOffers. It fills the price labels and the terms text from those
 * lists, then registers click listeners and LiveData observers. onClick runs the same filters
 * again to choose an offer, and onDestroyView removes the observers. The host must be
 * MainActivity, because each activity access casts requireActivity() to it.
 */
package app.media.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.media.billing.OneTimeOffer
import app.media.billing.SubscriptionOffer
import app.media.callback.BillingCallback
import config.FeatureFlags
import app.media.databinding.DialogShopBinding
import app.media.util.ResourceUtils
import com.all.social.video.downloader.R
import com.video.downloader.activity.MainActivity
import java.nio.charset.Charset

class ShopDialogFragment : DialogFragment(), View.OnClickListener, Observer<Int?> {
    /**
     * Starts at DEFAULT_STATE and is observed in onCreateDialog with the activity as lifecycle
     * owner, so onChanged runs once that activity is started.
     */
    val refreshSignal = MutableLiveData(DEFAULT_STATE)
    /**
     * Assigned at the start of onCreateDialog; onChanged and onClick read it, so they depend on
     * onCreateDialog having run first.
     */
    lateinit var binding: DialogShopBinding
    /**
     * Holds the exact observer instance passed to productLiveData, so onDestroyView can remove
     * that same instance.
     */
    var billingObserver: ProgressDialogObserver? = null

    // Both branches only read the shop item views; nothing is changed here.
    override fun onChanged(state: Int?) {
        if (state != null && state == DEFAULT_STATE) {
            binding.btnShopItem1
            binding.btnShopItem2
        } else {
            binding.btnShopItem1
            binding.btnShopItem2
        }
    }

    /**
     * Same style that onCreateDialog passes to AlertDialog.Builder.
     */
    override fun getTheme(): Int {
        return R.style.ShopDialog
    }

    override fun onClick(view: View?) {
        // Returning while detached keeps requireActivity from throwing IllegalStateException.
        if (activity == null) return
        val activityMain = requireActivity() as MainActivity
        if (view != null && R.id.btn_start_free_trial == view.id) {
            activityMain.billingHelper?.let { billingWrapper ->
                val productDetails = billingWrapper.productInfo()
                val subscriptionOfferDetails = getYearlyOffers()
                // Without product info or at least one yearly offer the tap does nothing.
                if (subscriptionOfferDetails.isNotEmpty() && productDetails != null) {
                    // first yearly offer that has a paid phase
                    val paidOffer = subscriptionOfferDetails.firstOrNull { offer ->
                        offer.pricingPhases.phases.firstOrNull { it.priceAmountMicros > 0 } != null
                    }
                    // Offers are checked in list order, and a trial offer also has a paid phase,
                    // so whichever qualifying yearly offer comes first is launched.
                    if (paidOffer != null) {
                        billingWrapper.launchPurchase(activityMain, productDetails, paidOffer)
                    }
                }
            }
        } else if (view == binding.btnShopItem1) {
            activityMain.billingHelper?.let { billing ->
                val productInfo = billing.productInfo()
                val subscriptionOffer = getMonthlyOffers()
                if (subscriptionOffer.isNotEmpty() && productInfo != null) {
                    // Only offers with exactly one pricing phase match: a plain monthly plan [P1M
                    // paid] is taken, while [intro phase, P1M paid] is skipped.
                    val monthlyOffer = subscriptionOffer.firstOrNull { offer ->
                        offer.pricingPhases.phases.size == 1
                    }
                    if (monthlyOffer != null) {
                        billing.launchPurchase(activityMain, productInfo, monthlyOffer)
                    }
                }
            }
        } else if (view == binding.btnShopItem2) {
            activityMain.billingHelper?.let {
                // Launches only when the price map has an entry under productId, the same lookup
                // that supplies the one-time price label in onCreateDialog.
                if (it.priceMapLiveData.value?.get(it.productId) != null) {
                    it.launchOneTimePurchase(requireActivity())
                }
            }
        } else if (view == binding.closeButton) {
            this.dismiss()
        } else if (view == binding.termsButton || view == binding.privacyButton) {
            // Terms and privacy both open the URL stored under "privacy_url".
            val context: Context = requireActivity()
            val url = FeatureFlags.getString("privacy_url")
            // Any exception, for example no app handling ACTION_VIEW, is swallowed, so the tap
            // then has no effect.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (th: Throwable) {
            }
        }
    }

    companion object {
        /**
         * Initial value of refreshSignal and the value onChanged compares against.
         */
        const val DEFAULT_STATE = 0
    }

    /**
     * Keeps each offer that has at least one phase whose billingPeriod is "P1M". Returns a new
     * empty list when detached or when the helper, product info or offer list is null.
     */
    fun getMonthlyOffers(): ArrayList<SubscriptionOffer> {
        val monthlyOffers = ArrayList<SubscriptionOffer>()
        if (activity == null) return monthlyOffers
        (requireActivity() as MainActivity).billingHelper?.productInfo()?.subscriptionOffers?.forEach { productDetails ->
            val pricingPhase = productDetails.pricingPhases.phases.firstOrNull { pricingPhase ->
                pricingPhase.billingPeriod == "P1M"
            }
            if (pricingPhase != null) {
                monthlyOffers.add(productDetails)
            }
        }
        return monthlyOffers
    }

    /**
     * Uses the same filter as getMonthlyOffers, matching "P1Y" instead.
     */
    fun getYearlyOffers(): ArrayList<SubscriptionOffer> {
        val monthlyOffers = ArrayList<SubscriptionOffer>()
        if (activity == null) return monthlyOffers
        (requireActivity() as MainActivity).billingHelper?.productInfo()?.subscriptionOffers?.forEach { productDetails ->
            val pricingPhase = productDetails.pricingPhases.phases.firstOrNull { pricingPhase ->
                pricingPhase.billingPeriod == "P1Y"
            }
            if (pricingPhase != null) {
                monthlyOffers.add(productDetails)
            }
        }
        return monthlyOffers
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated before anything else here reads binding.
        binding = DialogShopBinding.inflate(layoutInflater)
        val builder = AlertDialog.Builder(requireContext(), R.style.ShopDialog).setView(binding.root)

        val subscriptionOffersMonthly = getMonthlyOffers()
        val subscriptionOffersYearly = getYearlyOffers()

        // Null when detached, when there is no helper, or when the price map has no entry under
        // productId.
        val oneTimeOffer: OneTimeOffer? = if (activity != null) {
            (requireActivity() as MainActivity).billingHelper
                ?.let { it.priceMapLiveData.value?.get(it.productId) }
                ?.oneTimeOffer()
        } else {
            null
        }

        // The pricing block below runs only if monthly, yearly and one-time offers all exist.
        // Otherwise those views keep their layout defaults, while the listeners, feature texts and
        // observers further down are still set.
        if (subscriptionOffersMonthly.isNotEmpty() && subscriptionOffersYearly.isNotEmpty() && oneTimeOffer != null) {

            // first trial year offer
            val freeTrialOffer = subscriptionOffersYearly.firstOrNull {  // free offer
                it.pricingPhases.phases.find { pricingPhase -> pricingPhase.priceAmountMicros == 0L } != null
            }
            // The day count comes from trimming the first and last characters of billingPeriod:
            // "P7D" becomes "7", which becomes 7 and is inserted into shop_free_trial_days.
            freeTrialOffer?.pricingPhases?.phases?.find { pricingPhase -> pricingPhase.priceAmountMicros == 0L }
                ?.let { freePricingPhase ->
                    binding.freeTrialSection.findViewById<TextView>(R.id.tv_shop_free_trial_days).visibility =
                        View.VISIBLE

                    binding.freeTrialSection.findViewById<TextView>(R.id.tv_shop_free_trial_days).text =
                        String.format(
                            resources.getString(R.string.shop_free_trial_days),
                            freePricingPhase.billingPeriod.substring(1, freePricingPhase.billingPeriod.length - 1)
                                .toInt()
                        )
                }

            // second yearly offer
            var informPrice = ""
            // informPrice keeps this offer's paid price for the terms placeholders and stays empty
            // if no yearly offer has a paid phase.
            val paidYearlyOffer = subscriptionOffersYearly.firstOrNull {  // paid offer
                it.pricingPhases.phases.find { pricingPhase -> pricingPhase.priceAmountMicros > 0 } != null
            }
            paidYearlyOffer?.pricingPhases?.phases?.find { pricingPhase -> pricingPhase.priceAmountMicros > 0 }
                ?.let { paidPricingPhase ->
                    binding.freeTrialSection.findViewById<TextView>(R.id.tv_shop_free_trial_price_yearly).visibility =
                        View.VISIBLE

                    informPrice = paidPricingPhase.formattedPrice

                    binding.freeTrialSection.findViewById<TextView>(R.id.tv_shop_free_trial_price_yearly).text =
                        String.format(
                            resources.getString(R.string.shop_free_trial_price_yearly),
                            informPrice
                        )

                    binding.freeTrialSection.findViewById<TextView>(R.id.btn_start_free_trial).text =
                        resources.getString(R.string.shop_btn_start_free_trial)
                }

            // no free trial offer
            if (freeTrialOffer == null) {
                binding.freeTrialSection.findViewById<TextView>(R.id.tv_shop_free_trial_days).visibility =
                    View.INVISIBLE
                binding.freeTrialSection.findViewById<TextView>(R.id.tv_shop_free_trial_price_yearly).visibility =
                    View.INVISIBLE

                binding.freeTrialSection.findViewById<TextView>(R.id.btn_start_free_trial).text =
                    resources.getString(R.string.pay_yearly)
            }

            // first monthly offer
            var price = ""
            // The match is any phase whose price text is not "free" (case-insensitive), but the
            // label and price take the offer's first phase.
            subscriptionOffersMonthly.firstOrNull {
                it.pricingPhases.phases.find { pricingPhase -> pricingPhase.formattedPrice.lowercase() != "free" } != null
            }?.let {
                binding.btnShopItem1.findViewById<TextView>(R.id.tv_shop_item_price).text =
                    it.pricingPhases.phases.first().formattedPrice
                price = it.pricingPhases.phases.first().formattedPrice
            }
            binding.btnShopItem1.findViewById<TextView>(R.id.shop_item_pay_period)
                .setText(R.string.pay_monthly)

            // one time offer
            binding.btnShopItem2.findViewById<TextView>(R.id.tv_shop_item_price).text =
                oneTimeOffer?.formattedPrice ?: ""
            binding.btnShopItem2.findViewById<TextView>(R.id.shop_item_pay_period)
                .setText(R.string.pay_one_time)

            // terms
            try {
                // Placeholders are replaced with the collected prices, or with "" where none was
                // found. Any read or parse failure leaves termsText as it was.
                val inputStream = resources.openRawResource(R.raw.term_of_iap)
                val termText = ResourceUtils.readStream(inputStream, Charset.forName("utf-8"))
                    .replace("{{monthly_price}}", price, false)
                    .replace("{{yearly_price}}", informPrice, false)
                    .replace("{{one_time_price}}", oneTimeOffer?.formattedPrice ?: "", false)
                // HtmlCompat is used on API 24 and above; the deprecated Html.fromHtml covers
                // older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    binding.termsText.text = HtmlCompat.fromHtml(termText, HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    binding.termsText.text = Html.fromHtml(termText)
                }
            } catch (ex: Throwable) {}
        }
        // This and the setup below run whether or not offers were found.
        binding.btnShopItem2.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_union)
        binding.btnShopItem2.findViewById<TextView>(R.id.tv_shop_item_header).setText(R.string.most_flexible_header)

        binding.btnShopItem1.setOnClickListener(this)
        binding.btnShopItem2.setOnClickListener(this)
        binding.closeButton.setOnClickListener(this)
        binding.freeTrialSection.findViewById<View>(R.id.btn_start_free_trial).setOnClickListener(this)

        // features
        binding.feature1.findViewById<TextView>(R.id.tv_feature).setText(R.string.shop_feature_1)
        binding.feature2.findViewById<TextView>(R.id.tv_feature).setText(R.string.shop_feature_2)
        binding.feature3.findViewById<TextView>(R.id.tv_feature).setText(R.string.shop_feature_3)
        binding.feature4.findViewById<TextView>(R.id.tv_feature).setText(R.string.shop_feature_4)

        binding.termsButton.setOnClickListener(this)
        binding.privacyButton.setOnClickListener(this)

        // Drawable alpha runs from 0 to 255: 80 is about 31% opacity, and the icon backgrounds at
        // 150 are about 59%.
        binding.btnShopItem1.background.alpha = 80
        binding.btnShopItem2.background.alpha = 80
        binding.btnShopItem1.findViewById<View>(R.id.icon).background.alpha = 150
        binding.btnShopItem2.findViewById<View>(R.id.icon).background.alpha = 150

        // Registered against the activity's lifecycle rather than the fragment's, so it has to be
        // removed explicitly in onDestroyView.
        refreshSignal.observe(requireActivity(), this)

        val billingHelper = (requireActivity() as MainActivity).billingHelper
        if (billingHelper != null) {
            // Registers a billing callback that holds the helper and this fragment.
            billingHelper.observeBilling(requireActivity(), BillingCallback(4, billingHelper, this))
            // A new observer is made on each onCreateDialog call and kept so it can be removed
            // later.
            billingObserver = ProgressDialogObserver(this)
            billingHelper.productLiveData.observe(requireActivity(), billingObserver!!)
        }
        return builder.create()
    }

    /**
     * Both observers are tied to the activity, so without this removal they would keep this
     * fragment referenced after its views are gone.
     */
    override fun onDestroyView() {
        refreshSignal.removeObserver(this)
        (requireActivity() as MainActivity).billingHelper?.let {
            billingObserver?.let { observer ->
                it.productLiveData.removeObserver(observer)
            }
        }
        super.onDestroyView()
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
