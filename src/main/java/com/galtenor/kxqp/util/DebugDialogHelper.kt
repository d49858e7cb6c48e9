package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.bravorio.fsds.account.DialogUtil
import com.bravorio.fsds.account.LoadingDialog
import com.bravorio.version.R

object DebugDialogHelper {

    private fun showMessageDialog(context: Context, msg: String) {
        val dialog = DialogUtil.DialogBuilder()
            .message(msg)
            .cancelable(true)
            .canceledOnTouchOutside(true)
            .positiveText("OK")
            .callback(DismissDialogCallback())
            .build(context)
        showDialogSafely(dialog)
    }

    fun showDeleteDirDialog(context: Context) {
        val editText = ResourceUtil2.inflateLayout(context, R.layout.dialog_debug_et) as EditText
        editText.hint = "输入删除的目录"

        val deleteDirDialog = DialogUtil.DialogBuilder()
            .view(editText)
            .cancelable(false)
            .canceledOnTouchOutside(true)
            .neutralText("粘贴")
            .positiveText("删除")
            .callback(DeleteDirDialogCallback(editText, context))
            .build(context)
        showDialogSafely(deleteDirDialog)
        editText.requestFocus()
    }

    fun showRunCommandDialog(context: Context) {
        val editText = ResourceUtil2.inflateLayout(context, R.layout.dialog_debug_et) as EditText
        editText.hint = "输入命令"

        val runCommandDialog = DialogUtil.DialogBuilder()
            .view(editText)
            .cancelable(false)
            .canceledOnTouchOutside(true)
            .neutralText("粘贴")
            .positiveText("执行")
            .callback(RunCommandDialogCallback(editText, context))
            .build(context)
        showDialogSafely(runCommandDialog)
        editText.requestFocus()
    }

    fun showCompressDirDialog(context: Context) {
        val editText = ResourceUtil2.inflateLayout(context, R.layout.dialog_debug_et) as EditText
        editText.hint = "输入要压缩的目录"

        val compressDirDialog = DialogUtil.DialogBuilder()
            .view(editText)
            .cancelable(false)
            .canceledOnTouchOutside(true)
            .neutralText("粘贴")
            .positiveText("压缩")
            .callback(CompressDirDialogCallback(editText, context))
            .build(context)
        showDialogSafely(compressDirDialog)
        editText.requestFocus()
    }

    private fun readClipboardText(context: Context): String {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboardManager.hasPrimaryClip() && clipboardManager.primaryClip != null) {
            if (clipboardManager.primaryClip!!.itemCount > 0) {
                return clipboardManager.primaryClip!!.getItemAt(0).text?.toString() ?: ""
            }
        }
        return ""
    }

    private fun hideSoftKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun dismissDialogSafely(dialog: Dialog?) {
        try {
            if (dialog != null && dialog.isShowing) dialog.dismiss()
        } catch (e: Throwable) {
        }
    }

    private fun showDialogSafely(dialog: Dialog?) {
        try {
            if (dialog != null && !dialog.isShowing) dialog.show()
        } catch (e: Throwable) {
        }
    }

    class DismissDialogCallback : DialogUtil.DialogCallback {
        override fun onNeutralClick(dialog: Dialog) {}

        override fun onPositiveClick(dialog: Dialog) {
            dismissDialogSafely(dialog)
        }
    }

    class DeleteDirDialogCallback(
        private val editText: EditText,
        private val context: Context
    ) : DialogUtil.DialogCallback {
        override fun onNeutralClick(dialog: Dialog) {
            editText.setText(readClipboardText(context))
            editText.setSelection(editText.text.length)
        }

        override fun onPositiveClick(dialog: Dialog) {
            dismissDialogSafely(dialog)
            hideSoftKeyboard(editText)
            val loadingDialog = LoadingDialog.obtain()
            loadingDialog.setContext(context)
            loadingDialog.setMessage(R.string.dialog_loading)
            val command = "rm " + editText.text
            ShellExecutor.execute(command) { msg: String ->
                ThreadUtil.execute {
                    loadingDialog.dismiss()
                    showMessageDialog(context, msg)
                }
            }
        }
    }

    class RunCommandDialogCallback(
        private val editText: EditText,
        private val context: Context
    ) : DialogUtil.DialogCallback {
        override fun onNeutralClick(dialog: Dialog) {
            editText.setText(readClipboardText(context))
            editText.setSelection(editText.text.length)
        }

        override fun onPositiveClick(dialog: Dialog) {
            dismissDialogSafely(dialog)
            hideSoftKeyboard(editText)
            val loadingDialog = LoadingDialog.obtain()
            loadingDialog.setContext(context)
            loadingDialog.setMessage(R.string.dialog_loading)
            val command = editText.text.toString()
            ShellExecutor.execute(command) { msg: String ->
                ThreadUtil.execute {
                    loadingDialog.dismiss()
                    showMessageDialog(context, msg)
                }
            }
        }
    }

    class CompressDirDialogCallback(
        private val editText: EditText,
        private val context: Context
    ) : DialogUtil.DialogCallback {
        override fun onNeutralClick(dialog: Dialog) {
            editText.setText(readClipboardText(context))
            editText.setSelection(editText.text.length)
        }

        override fun onPositiveClick(dialog: Dialog) {
            dismissDialogSafely(dialog)
            hideSoftKeyboard(editText)
            val loadingDialog = LoadingDialog.obtain()
            loadingDialog.setContext(context)
            loadingDialog.setMessage(R.string.dialog_loading)
            val command = "zip " + editText.text + " /sdcard/zip_debug/out.zip"
            ShellExecutor.execute(command) { msg: String ->
                ThreadUtil.execute {
                    loadingDialog.dismiss()
                    showMessageDialog(context, msg)
                }
            }
        }
    }
}
