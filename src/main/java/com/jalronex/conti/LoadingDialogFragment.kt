/*
 * Shows a full-screen loading dialog that the user cannot cancel, with an optional title line that
 * is hidden when the title is null or empty. The title is kept in one field. setTitle stores it
 * and, once the fragment is added, pushes it to the view. Otherwise onViewCreated reads it from
 * saved state or the launch arguments under KEY_TITLE. onSaveInstanceState writes it back so it
 * survives recreation.
 */
package com.jalronex.conti

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.jalronex.conti.base.BaseDialogFragment
import app.ui.databinding.TitleBinding

class LoadingDialogFragment : BaseDialogFragment<TitleBinding>() {
    override fun onGetLayoutId(): Int {
        return R.layout.loading_dialogfragment
    }

    private var title: String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_TITLE, title)
    }

    override fun onSetStyle() {
        setStyle(STYLE_NO_TITLE, R.style.FullscreenDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        dialog!!.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    fun setTitle(title: String?) {
        this.title = title
        // Before the fragment is added, the title is only stored, and onViewCreated applies it to
        // the view later.
        if (isAdded) {
            binding.titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
            binding.titleView.text = title
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var savedInstanceState = savedInstanceState
        // Falls back to the launch arguments when there is no saved state; a title set through
        // setTitle before the view existed is kept.
        if (savedInstanceState == null) {
            savedInstanceState = arguments
        }
        title = title ?: savedInstanceState!!.getString(KEY_TITLE)
        binding.titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
        binding.titleView.text = title
    }

    companion object {
        private const val KEY_TITLE = "key_title"
    }
}
