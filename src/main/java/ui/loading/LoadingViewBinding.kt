/*
 * Binds a loading view. Changes to the bound variable or its observed fields set bits in a dirty
 * mask. A later executeBindings pass takes that mask under a lock and, if any low bit is set,
 * shows the progress bar and the loading string. invalidateAll and setVariable request that pass,
 * and hasPendingBindings reports whether any bits are still waiting.
 */
package ui.loading

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.Observable
import com.jalronex.conti.R
import util.StringFormatter

class LoadingViewBinding(
   bindingComponent: Any?,
   root: View,
   progressBar: ProgressBar,
   textView: TextView,
) : LoadingViewBindingBase(
   bindingComponent, root, progressBar, textView
) {
   /**
    * Bit mask of pending changes: 1 is field 0 or the variable, 2 is field 2, and 4 comes from
    * invalidateAll. It is only read or written inside synchronized(this).
    */
   var dirtyFlags = 0L

   public override fun executeBindings() {
      var dirtyFlags: Long
      // Copy and clear the mask in one locked step, so a change that arrives during the view
      // update stays pending for the next pass.
      synchronized(this) {
         dirtyFlags = this.dirtyFlags
         this.dirtyFlags = 0L
         if ((dirtyFlags and 7L) != 0L) {
            dirtyFlags = dirtyFlags or 16L
         }
      }
      // Any of the three low bits triggers the refresh. For example, mask 2 gives 2 and 7 = 2,
      // which is nonzero, so the views update.
      if ((dirtyFlags and 7L) != 0L) {
         this.progressBar.visibility = View.VISIBLE
         this.textView.text = textView.context.resources.getString(R.string.rlm_loading)
      }
   }

   public override fun hasPendingBindings(): Boolean {
      synchronized(this) {
         if (dirtyFlags != 0L) {
            return true
         }
      }
      return false
   }

   public override fun invalidateAll() {
      synchronized(this) {
         // This replaces any pending bits with 4, which still falls inside the 7 test in
         // executeBindings.
         dirtyFlags = 4L
      }
      requestRebind()
   }

   public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
      if (localFieldId == 0) {
         StringFormatter.verify(`object`)
         return if (fieldId == 0) {
            synchronized(this) {
               dirtyFlags = (dirtyFlags or 1L)
            }
            true
         } else if (fieldId == 2) {
            synchronized(this) {
               dirtyFlags = (dirtyFlags or 2L)
            }
            true
         } else {
            false
         }
      }
      return false
   }

   public override fun setVariable(variableId: Int, variable: Any?): Boolean {
      if (1 == variableId) {
         StringFormatter.verify(variable)
         // Passing null to slot 0 leaves no observable registered there.
         updateRegistration(0, null as Observable?)
         synchronized(this) { dirtyFlags = (dirtyFlags or 1L) }
         notifyPropertyChanged(1)
         super.requestRebind()
         return true
      } else {
         return false
      }
   }
}
