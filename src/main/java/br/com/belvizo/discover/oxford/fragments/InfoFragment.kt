/*
 * Shows the player's profile screen: name, email, a four-column grid of achievement badges and an
 * animated level bar. onCreateView wires the grid to an adapter that reads AchievementManager's
 * list on every count and bind. It also registers this fragment with AchievementManager, so
 * notifyAchievements can refresh the grid, and stores the host activity in the companion
 * mActivity, which badge taps use to open an achievement. Logout asks for confirmation before
 * clearing sign-in, player and subscription state. Password reset first passes a parental check,
 * then sends a reset email while a loading overlay is visible.
 */
package br.com.belvizo.discover.oxford.fragments

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import br.com.belvizo.discover.R
import br.com.belvizo.discover.oxford.activities.MainActivity
import br.com.belvizo.discover.oxford.helpers.AchievementManager
import br.com.belvizo.discover.oxford.helpers.AudioHelper
import br.com.belvizo.discover.oxford.helpers.PlayerManager
import br.com.belvizo.discover.oxford.helpers.RankingManager
import br.com.belvizo.discover.oxford.helpers.subscription.ZUSubscriptionManager
import br.com.belvizo.discover.oxford.models.Achievement

import com.google.firebase.auth.FirebaseAuth

class InfoFragment : Fragment() {

    companion object {
        /**
         * Shared by every instance and set only in onCreateView, so a badge tap opens nothing
         * until some instance has created its view.
         */
        var mActivity: MainActivity? = null
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumb = itemView as ImageView
        init {
            this.thumb.setOnClickListener {
                AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
                // adapterPosition indexes the same list that onBindViewHolder reads, so a tap
                // opens the badge shown in that cell only while the list order is unchanged.
                val achievement = AchievementManager.getInstance().achievements[adapterPosition]
                // Opening goes through the shared mActivity, so a fresh instance is enough
                InfoFragment().openAchievementFragment(achievement)
            }
        }
    }

    /**
     * RecyclerView Adapter - Achievements
     */
    inner class AchievementAdapter: RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each cell is a bare ImageView with no layout file, and ViewHolder casts itemView
            // back to ImageView, so the cell view must stay an ImageView.
            val thumb = ImageView(context)
            thumb.setPadding(10, 10, 10, 10)
            thumb.scaleType = ImageView.ScaleType.CENTER_INSIDE
            return ViewHolder(thumb)
        }

        override fun getItemCount(): Int {
            return AchievementManager.getInstance().achievements.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val achievement: Achievement = AchievementManager.getInstance().achievements[position]

            // Drawables are looked up by name at runtime: a badge named "star" shows drawable
            // "star" when unlocked and "star_disabled" when locked; getIdentifier returns 0 when
            // no drawable has that name.
            if (achievement.isUnlocked) {
                holder.thumb.setImageResource(resources.getIdentifier(achievement.badge, "drawable", activity?.packageName))
            } else {
                holder.thumb.setImageResource(resources.getIdentifier("${achievement.badge}_disabled", "drawable", activity?.packageName))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the layout params on the root element of the XML are not applied to
        // the returned view.
        val view = inflater.inflate(R.layout.fragment_info, null, false)

        // Four badges per row; the row count follows from the achievement list size.
        view.findViewById<RecyclerView>(R.id.in_recycler).layoutManager = GridLayoutManager(context, 4)
        view.findViewById<RecyclerView>(R.id.in_recycler).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.in_recycler).isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.in_recycler).adapter = AchievementAdapter()
        view.findViewById<TextView>(R.id.in_name).text = PlayerManager.getInstance(activity).getGamerName()
        view.findViewById<TextView>(R.id.in_email).text = PlayerManager.getInstance(activity).getCurrentUser()?.email

        view.findViewById<TextView>(R.id.in_logout).setOnClickListener(onClickLogout())
        view.findViewById<TextView>(R.id.btnResetPassword).setOnClickListener(onClickResetPassword())
        // Lets AchievementManager call back into this instance, for example through
        // notifyAchievements.
        AchievementManager.getInstance().setInfoFragment(this)
        mActivity = activity as MainActivity?
        RankingManager.getInstance()
        setupPlayerLevel(view)
        return view
    }

    /**
     * Replaces the shown name once it is known; does nothing when this fragment has no view.
     */
    fun loadGamerNameFromManager(gamername: String) {
        this.view?.let {
            it.findViewById<TextView>(R.id.in_name)?.text = gamername
        }
    }

    fun setupPlayerLevel(view: View) {
        // Each key read below falls back to 0 when missing, so an empty result shows level 0 to 0
        // and an empty bar.
        val data = PlayerManager.getInstance(context).getPlayerLevelInformation()
        view.findViewById<TextView>(R.id.currentLevel).text = data.getInt("currentLevel", 0).toString()
        view.findViewById<TextView>(R.id.nextLevel).text = data.getInt("nextLevel", 0).toString()

        val param = (view.findViewById<View>(R.id.progressWeight)).layoutParams as LinearLayout.LayoutParams
        // Resets the weight to 0 so the weight animation below always starts from an empty bar.
        param.weight = 0f

        // The plural string is used only when more than one round remains; 1, 0 or a negative
        // count use the singular string.
        if (data.getInt("roundsForNextLevel", 0) > 1) {
            view.findViewById<TextView>(R.id.numberToNextlevel).text = String.format(getString(R.string.roundsToNextLevel), data.getInt("roundsForNextLevel", 0).toString())
        } else {
            view.findViewById<TextView>(R.id.numberToNextlevel).text = String.format(getString(R.string.roundsToNextLevel_one), data.getInt("roundsForNextLevel", 0).toString())
        }

        // Both animations start 300 ms after setup and target the same "value". The progress bar
        // gets it truncated to an int (42.7 becomes 42) over 1080 ms, while the weight gets the
        // float from its current 0 over 1200 ms.
        view.postDelayed({
            val progressBar = view.findViewById<ProgressBar>(R.id.levelProgress)
            val animation = ObjectAnimator.ofInt(progressBar, "progress", 0, data.getDouble("value", 0.0).toInt())
            animation.duration = 1080
            animation.interpolator = AccelerateDecelerateInterpolator()
            animation.start()

            val wrapper = ViewWeightAnimationWrapper(view.findViewById<View>(R.id.progressWeight))
            val animationWeight = ObjectAnimator.ofFloat(wrapper, "weight", wrapper.weight, data.getDouble("value", 0.0).toFloat())
            animationWeight.duration = 1200
            animationWeight.interpolator = AccelerateDecelerateInterpolator()
            animationWeight.start()
        }, 300)


    }

    /**
     * Exposes a view's LinearLayout weight as a "weight" property so ObjectAnimator can drive it
     * through the generated getter and setter.
     */
    inner class ViewWeightAnimationWrapper(private val view: View) {

        var weight: Float
            get() = (view.layoutParams as LinearLayout.LayoutParams).weight
            set(weight) {
                val params = view.layoutParams as LinearLayout.LayoutParams
                params.weight = weight
                // Changing the weight alone does not move anything, so the parent must lay out
                // again for each animation frame to share space by the new weight.
                view.parent.requestLayout()
            }

        init {

            // Fails at construction, not with a ClassCastException on the first frame, when the
            // view's parent is not a LinearLayout.
            if (view.layoutParams !is LinearLayout.LayoutParams) {
                throw IllegalArgumentException("The view should have LinearLayout as parent")
            }
        }
    }

    fun onClickLogout(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            // Only the positive button acts. It signs out of Firebase, logs out the local player,
            // clears subscriptions and tutorial preferences, then opens onboarding; the negative
            // button just closes the dialog.
            AlertDialog.Builder(activity as MainActivity)
                .setCancelable(true)
                .setMessage(resources.getString(R.string.logout_message))
                .setPositiveButton(resources.getString(android.R.string.yes), DialogInterface.OnClickListener { dialog, which ->
                    FirebaseAuth.getInstance().signOut()
                    PlayerManager.getInstance(context).logout()
                    ZUSubscriptionManager.getInstance().resetSubscriptions()
                    (activity as MainActivity).resetMultiplayerTutorialPreferences()
                    (activity as MainActivity).openOnboardFromHome()
                })
                .setNegativeButton(resources.getString(android.R.string.no), null).show()
        }
    }

    /*
        Reset Password
     */
    fun onClickResetPassword(): View.OnClickListener {
        return View.OnClickListener {
            AudioHelper.getInstance(activity).playAudio(R.raw.btn_forward)
            val parentalFragment = ParentalControlFragment()
            // Runs only after the parental check succeeds. It shows the loading overlay, then
            // sends the reset email to the current user's address; the !! calls throw if there is
            // no current user or the user has no email.
            parentalFragment.setSuccessListener {
                this.view?.findViewById<FrameLayout>(R.id.onLoading)?.visibility = View.VISIBLE
                this.view?.findViewById<FrameLayout>(R.id.onLoading)?.animate()?.alpha(1f)
                val auth = FirebaseAuth.getInstance()
                auth.sendPasswordResetEmail(PlayerManager.getInstance(context).getCurrentUser()!!.email!!)
                    .addOnSuccessListener {
                        // On success, shows a dialog naming the address and hides the overlay
                        // again.
                        AlertDialog.Builder(activity as MainActivity)
                            .setCancelable(true)
                            .setMessage("An email was sent to ${PlayerManager.getInstance(context).getCurrentUser()!!.email!!} with instructions to redefine your password")
                            .setPositiveButton(resources.getString(android.R.string.ok), null).show()
                        this.view?.findViewById<FrameLayout>(R.id.onLoading)?.animate()?.alpha(0f)
                        this.view?.findViewById<FrameLayout>(R.id.onLoading)?.visibility = View.GONE
                    }
                    .addOnFailureListener {
                        // On failure, hides the overlay and shows the exception message in a long
                        // snackbar.
                        it.printStackTrace()
                        this.view?.findViewById<FrameLayout>(R.id.onLoading)?.animate()?.alpha(0f)
                        this.view?.findViewById<FrameLayout>(R.id.onLoading)?.visibility = View.GONE
                        this.view?.snack(it.message.toString())
                    }
            }
            // Hosts the parental check in this fragment's child manager and adds it to the back
            // stack so Back removes it. commitAllowingStateLoss lets the commit go through even
            // after state has been saved.
            childFragmentManager.beginTransaction().replace(br.com.belvizo.oxford.discover.R.id.parental_frame, parentalFragment, "parental").addToBackStack("parental").commitAllowingStateLoss()
        }
    }

    fun openAchievementFragment (achievement: Achievement) {
        // Goes through the shared activity and does nothing while mActivity is null.
        mActivity?.openAchievementFragment(achievement)
    }

    fun notifyAchievements() {
        // Rebinds every badge so unlock changes show; does nothing without a view or an adapter.
        this.view?.findViewById<RecyclerView>(R.id.in_recycler)?.adapter?.notifyDataSetChanged()
    }

    /**
     * Extension used for error messages; Snackbar.make looks for a suitable parent starting from
     * this view.
     */
    fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG) {
        Snackbar.make(this, message, length).show()
    }

}
