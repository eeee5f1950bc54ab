/*
 * Shows a full-width dialog at the bottom of the screen with three buttons, each running its
 * optional action and then closing the dialog. Back and cancelled touches outside run thirdAction
 * through onCancel. A tap on the root view only dismisses and runs no action.
 */
package dialog

import functions.Supplier
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.jalronex.conti.R

class BottomDialogFragment(
    var firstAction:Supplier<*>?=null,
    var secondAction:Supplier<*>?=null,
    var thirdAction:Supplier<*>?=null
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Removing the title bar leaves only the inflated layout in the dialog.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载布局
        return inflater.inflate(R.layout.dialog_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置弹窗尺寸和位置
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            // The dialog takes the full width and the height of its content. The transparent
            // background means only the inflated layout is visible.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawableResource(android.R.color.transparent)
        }

        // 初始化按钮点击事件
        view.findViewById<View>(R.id.btnChoosePhoto).setOnClickListener {
            firstAction?.invoke()
            dismiss()
        }
        view.findViewById<View>(R.id.btnTakePhoto).setOnClickListener {
            secondAction?.invoke()
            dismiss()
        }
        view.findViewById<View>(R.id.btnCancel).setOnClickListener {
            thirdAction?.invoke()
            // dismiss() does not call onCancel, so the cancel button runs thirdAction once, not
            // twice.
            dismiss()
        }
        // 点击外部区域关闭
        view.setOnClickListener { dismiss() }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back or a touch outside the dialog: no choice was made
        thirdAction?.invoke()
    }
}
