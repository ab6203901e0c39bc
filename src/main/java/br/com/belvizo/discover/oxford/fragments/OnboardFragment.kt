/*
 * Hosts the onboarding pages in a pager whose items are OnboardPage fragments created per
 * position. It reads two optional flags from its arguments: goToLogin selects page index 2 right
 * after the adapter is attached, and isComingFromHome is passed to each page the adapter creates.
 */
package br.com.belvizo.discover.oxford.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.belvizo.discover.R
import br.com.belvizo.discover.oxford.views.NonSwipeableViewPager

import com.google.firebase.auth.FirebaseAuth

class OnboardFragment : Fragment() {

    var isComingFromHome = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboard, null, false)
        val pager = view.findViewById<NonSwipeableViewPager>(R.id.onViewPager)
        pager.adapter = MyAdapter()
        // Keeps one page on each side of the current one alive.
        pager.offscreenPageLimit = 1

        if (arguments != null) {
            // This jumps the pager just built to the login page.
            if (arguments!!.getBoolean("goToLogin", false)) {
                moveViewPagerToLogin(pager)
            }
            isComingFromHome = arguments!!.getBoolean("isComingFromHome", false)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        FirebaseAuth.getInstance().currentUser
    }

    /**
     * Uses the child fragment manager, so the pages are nested in this fragment; getItem reads
     * isComingFromHome when each page is created, not when the adapter is built.
     */
    inner class MyAdapter : FragmentPagerAdapter(childFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return OnboardPage.newInstance(position, isComingFromHome)
        }

        override fun getCount(): Int {
            return OnboardPage.PAGES.size
        }
    }

    fun moveViewPagerToLogin(viewPager: ViewPager){
        viewPager.currentItem = 2
    }

}
