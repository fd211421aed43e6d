/*
 * Base screen for a paywall whose subclasses supply the view model. onCreate applies a theme and
 * builds the layout, then styles the title, subtitle, prices, crown and offer label by one test:
 * the offer is one-time and not expired. Observers then render the loading or content state, and
 * UI events either close the screen or start another activity and close it. The order in onCreate
 * matters: the theme comes before super.onCreate, and the layout comes before any cached view is
 * read.
 */
package com.telriro.premium

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import unnamed.bc2
import unnamed.h93
import unnamed.he3
import unnamed.m65
import unnamed.o05
import unnamed.qr1
import unnamed.rn1
import unnamed.uq2
import unnamed.wz2
import unnamed.xy1
import unnamed.y55

abstract class PremiumActivity<VM : PremiumViewModel> : AppCompatActivity(), h93 {

    /**
     * Each lookup runs once, on first access, and its result is cached even when it is null. If
     * one of these is read before setContentView, a missing view could stay null for the life of
     * the activity.
     */
    private val subtitleView: TextView? by lazy { findSubtitleView(this) }
    private val priceCurrentView: TextView? by lazy { findPriceCurrentView(this) }
    private val priceOldView: TextView? by lazy { findPriceOldView(this) }
    private val ctaButton: TextView? by lazy { findCtaButton(this) }
    private val termsView: TextView? by lazy { findTermsView(this) }
    private val progressView: View? by lazy { findProgressView(this) }

    /**
     * This must be ready by the time onCreate asks it for the layout id, which happens right after
     * super.onCreate.
     */
    abstract val viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        setupSystemBars()
        // The theme is set before super.onCreate so that the views inflated by setContentView use
        // the offering style.
        applyOfferingTheme()
        super.onCreate(savedInstanceState)
        // Every setup and update call below looks up views in this layout, so they must run after
        // it is set.
        setContentView(viewModel.getLayoutId())

        qr1.m(PremiumHelper.getInstance().getPaywallTracker())

        setupCloseButton()
        updateCrownVisibility()
        updateTitle()
        updateSubtitleStyle()
        updatePriceStyle()
        updateOldPriceStyle()
        updateOfferInfo()
        setupCtaClick()
        setupTermsLinks()

        observeViewState()
        observeUiEvents()
        val he = he3(this)
        he.d()?.let {
            he.c(this, it)
        }

        // This runs last, after all views are styled and both observers are registered.
        viewModel.onActivityCreated(this)
    }

    protected fun getCtaButton(): TextView? = ctaButton
    protected fun getProgressView(): View? = progressView
    protected fun getPriceCurrentView(): TextView? = priceCurrentView
    protected fun getPriceOldView(): TextView? = priceOldView
    protected fun getSubtitleView(): TextView? = subtitleView
    protected fun getTermsView(): TextView? = termsView
    fun getOfferName(): String = viewModel.getOfferName()

    private fun setupSystemBars() {
        rn1.b(this)
        y55.a(window, window.decorView).apply {
            d(2)
            a(m65.m.f())
        }
    }

    private fun observeViewState() {
        // Only a content state hides the progress view. A loading state shows it again but leaves
        // the texts from any earlier content state in place.
        viewModel.getViewState().h(this) { state ->
            when (state) {
                is PremiumViewModel.ViewState.LoadingState -> {
                    getProgressView()?.visibility = View.VISIBLE
                }

                is PremiumViewModel.ViewState.ContentState -> {
                    getPriceCurrentView()?.text = state.getCurrentPrice()
                    getPriceOldView()?.text = state.getOldPrice()
                    getCtaButton()?.text = getString(state.getCtaTextResId())
                    getTermsView()?.text = buildTermsText(state)
                    getProgressView()?.visibility = View.GONE
                    qr1.l(PremiumHelper.getInstance().getPaywallTracker())
                }
            }
        }
        // A null subtitle leaves the current text alone, such as the fixed text set by
        // updateSubtitleStyle.
        viewModel.getSubtitle().h(this) { subtitle ->
            subtitle?.let { getSubtitleView()?.text = it }
        }
    }

    private fun observeUiEvents() {
        // For a start event, the new screen is launched and then this one finishes, so the paywall
        // is not left behind it.
        xy1.v(xy1.x(viewModel.getUiEvents()) { event ->
            when (event) {
                PremiumViewModel.UiEvent.CloseEvent -> {
                    finish()
                }

                is PremiumViewModel.UiEvent.StartActivityEvent -> {
                    startActivity(Intent(this, event.getActivityClass()))
                    finish()
                }
            }
        }, uq2.a(this))
    }

    private fun setupCloseButton() {
        // If the content root has no child, this returns early, and the close button gets no click
        // listener either.
        val contentView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) ?: return
        findViewById<View>(R.id.btnClose)?.apply {
            setOnClickListener { viewModel.onCloseClicked() }
            // Each time insets arrive, the top margin is recomputed from scratch as the system-bar
            // top inset plus the fixed margin. For example, a 24px inset and a 16px margin give
            // 40px, so repeated calls do not stack up.
            o05.E0(contentView) { _, insets ->
                val systemBars = insets.f(m65.m.a() or m65.m.f())
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = systemBars.b +
                    this@PremiumActivity.resources.getDimensionPixelSize(R.dimen.ph_premium_close_btn_margin)
                layoutParams = params
                m65.b
            }
        }
    }

    private fun updateCrownVisibility() {
        findViewById<ImageView>(R.id.imvCrown)?.let {
            // The crown is hidden while the one-time offer is shown
            it.isVisible = !(!viewModel.isOfferExpired() && viewModel.isOneTimeOffer())
        }
    }

    private fun updateTitle() {
        findViewById<TextView>(R.id.tvTitle)?.let {
            // The same test (one-time and not expired) drives the title, subtitle, prices and
            // offer label, so all of them switch together.
            if (viewModel.isOneTimeOffer() && !viewModel.isOfferExpired()) {
                it.setText(R.string.ph_limited_time_offer)
            } else {
                it.setText(R.string.ph_start_like_pro)
            }
        }
    }

    private fun updateSubtitleStyle() {
        getSubtitleView()?.let {
            // In the active-offer branch no text is set here; the subtitle text then comes only
            // from the subtitle observer. The typeface call keeps the current font family and
            // changes only its weight.
            if (viewModel.isOneTimeOffer() && !viewModel.isOfferExpired()) {
                it.setTextColor(wz2.b(this, R.attr.premium_offer_countdown_text_color, Color.BLACK))
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38f)
                it.setTypeface(it.typeface, Typeface.BOLD)
            } else {
                // This fixed text can be replaced later by any non-null value from the subtitle
                // observer.
                it.setText(R.string.ph_unlock_all_features)
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                it.setTypeface(it.typeface, Typeface.NORMAL)
            }
        }
    }

    private fun updatePriceStyle() {
        getPriceCurrentView()?.let {
            if (viewModel.isOneTimeOffer() && !viewModel.isOfferExpired()) {
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            } else {
                // If the style does not define a positive price size, this falls back to 12.
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, getDefaultTextSize())
            }
        }
    }

    private fun updateOldPriceStyle() {
        getPriceOldView()?.let {
            // OR keeps the existing paint flags. The strike-through applies whether or not the
            // offer is active.
            it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            if (viewModel.isOneTimeOffer() && !viewModel.isOfferExpired()) {
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            } else {
                it.setTextSize(TypedValue.COMPLEX_UNIT_SP, getDefaultTextSize())
            }
        }
    }

    private fun updateOfferInfo() {
        findViewById<TextView>(R.id.tvOfferInfo)?.let {
            if (viewModel.isOneTimeOffer() && !viewModel.isOfferExpired()) {
                it.isVisible = true
                it.text = getString(R.string.ph_one_time_offer_name)
            } else {
                it.isVisible = false
            }
        }
    }

    private fun setupCtaClick() {
        getCtaButton()?.setOnClickListener { viewModel.onPurchaseClicked(this) }
    }

    private fun buildTermsText(state: PremiumViewModel.ViewState.ContentState): CharSequence {
        // The description is empty only for a one-time purchase whose terms are hidden.
        val description = if (state.isOneTimePurchase() && !state.isTermsVisible()) {
            ""
        } else {
            getString(R.string.premium_subscription_info)
        }
        // The terms string is formatted with the terms URL and the privacy-policy URL, then passed
        // through bc2.a.
        val linkedTerms = bc2.a(
            getString(R.string.premium_terms_and_conditions, state.getTermsUrl(), state.getPrivacyPolicyUrl()),
            0
        )
        // Example: terms visible on a subscription gives the terms, a space, then the subscription
        // info. Terms hidden on a one-time purchase gives an empty string. Terms hidden on a
        // subscription gives the info alone.
        val space = if (description.isEmpty()) "" else " "
        return if (state.isTermsVisible()) TextUtils.concat(linkedTerms, space, description) else description
    }

    private fun setupTermsLinks() {
        // Without this movement method, links in the terms text would be shown but could not be
        // tapped.
        getTermsView()?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun applyOfferingTheme() {
        val ta = obtainStyledAttributes(
            R.style.PhPremiumOfferingTheme,
            intArrayOf(R.attr.premium_offering_style)
        )
        // A missing attribute returns -1 and an unset reference returns 0. Both fail the positive
        // check, so the base offering style is used.
        val offeringStyle = ta.getResourceId(0, -1).takeIf { it > 0 }
            ?: R.style.PhPremiumOfferingTheme
        setTheme(offeringStyle)
        ta.recycle()
    }

    /**
     * This reads from the fixed base style rather than the theme applied in onCreate. The typed
     * array is recycled once the value has been read.
     */
    private fun getDefaultTextSize(): Float {
        val ta = obtainStyledAttributes(
            R.style.PhPremiumOfferingTheme,
            intArrayOf(R.attr.premium_offer_text_price_size)
        )
        val textSize = ta.getDimension(0, -1f).takeIf { it > 0f } ?: 12f
        ta.recycle()
        return textSize
    }

    /**
     * These helpers back the lazy view properties above, each looking up one id in the activity's
     * current layout.
     */
    companion object {
        private fun findSubtitleView(activity: PremiumActivity<*>) = activity.findViewById<TextView>(R.id.tvSubTitle)
        private fun findPriceCurrentView(activity: PremiumActivity<*>) = activity.findViewById<TextView>(R.id.tvPriceCurrent)
        private fun findPriceOldView(activity: PremiumActivity<*>) = activity.findViewById<TextView>(R.id.tvPriceOld)
        private fun findCtaButton(activity: PremiumActivity<*>) = activity.findViewById<TextView>(R.id.btnCta)
        private fun findTermsView(activity: PremiumActivity<*>) = activity.findViewById<TextView>(R.id.tvTerms)
        private fun findProgressView(activity: PremiumActivity<*>) = activity.findViewById<View>(R.id.progress)
    }
}
