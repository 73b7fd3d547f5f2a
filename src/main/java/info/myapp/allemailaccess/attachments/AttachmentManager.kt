/*
 * Declares an empty attachment manager interface and a Context-holding implementation.
 */
package info.myapp.allemailaccess.attachments

import android.content.Context

interface IAttachmentManager

class AttachmentManager(private val context: Context) : IAttachmentManager
