/*
 * Shows a banner with a title, an optional message and a background colour picked by notification
 * type, fades it in, and can fade it out after five seconds or let the user swipe it away
 * sideways. Every constructor calls init(), which inflates the layout and binds the two lateinit
 * text views, so that must happen before show() or the read-only text properties are used. Each
 * show() call resets the horizontal position, restyles the banner, restarts the fade-in and
 * installs a new touch listener. The swipe and both fades all end by setting visibility to GONE,
 * as hide() does.
 */
package com.syneto.piceaconnector.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syneto.piceaconnector.R

class NotificationView : LinearLayout
{
	enum class NotificationType
	{
		PRIMARY,
		SUCCESS,
		INFO,
		WARNING,
		DANGER
	}

	constructor(context: Context) : super(context)
	{
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	{
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
	{
		init()
	}

	companion object
	{
		private const val CLASS_NAME: String = "NotificationView"
	}

	private lateinit var notificationTitleTextView: TextView
	private lateinit var notificationMessageTextView: TextView

	// True only while the view is attached to a parent and VISIBLE, so a banner hidden by hide(),
	// fade-out or a swipe reports false.
	val isVisible: Boolean
		get() = parent != null && visibility == VISIBLE

	// Returns whatever text the message view holds, even while that view is GONE.
	val message: String
		get() = notificationMessageTextView.text.toString()

	val title: String
		get() = notificationTitleTextView.text.toString()

	fun show(type: NotificationType, title: String, message: String?, fadeOut: Boolean)
	{
		visibility = VISIBLE
		// Undoes a previous swipe, which leaves x at plus or minus the view width.
		x = 0f

		// The when is exhaustive over NotificationType, so adding a type needs a colour branch
		// here.
		val colorRefId = when (type)
		{
			NotificationType.PRIMARY ->
			{
				R.color.color_primary
			}
			NotificationType.SUCCESS ->
			{
				R.color.color_success
			}
			NotificationType.INFO ->
			{
				R.color.color_info
			}
			NotificationType.WARNING ->
			{
				R.color.color_warning
			}
			NotificationType.DANGER ->
			{
				R.color.color_danger
			}
		}

		// A null or empty message only hides the row and leaves the old text in place, so the
		// message getter can still return an earlier string.
		message?.let {
			if (it.isNotEmpty()) {
				notificationMessageTextView.visibility = VISIBLE
				notificationMessageTextView.text = it
			} else {
				notificationMessageTextView.visibility = GONE
			}
		} ?: run {
			notificationMessageTextView.visibility = GONE
		}
		notificationTitleTextView.text = title

		setBackgroundColor(ContextCompat.getColor(context, colorRefId))

		// Create fade in
		val alphaAnimation = AlphaAnimation(0.0f, 0.97f)
		alphaAnimation.duration = 400
		// The fade runs from 0 to 0.97 over 400 ms, and alpha is set to 0.97 at its start so the
		// view keeps that level after the animation ends.
		val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
			override fun onAnimationStart(p0: Animation) {
				visibility = VISIBLE
				alpha = 0.97f
				// Raises the banner above its siblings so it is drawn over them.
				this@NotificationView.bringToFront()
			}
			override fun onAnimationEnd(p0: Animation) {
			}
			override fun onAnimationRepeat(p0: Animation) {
			}
		}
		alphaAnimation.setAnimationListener(animationListener)
		startAnimation(alphaAnimation)

		// The fade-out starts 5000 ms after show() on the main looper and lasts 1000 ms, then the
		// view becomes GONE.
		if(fadeOut) {
			// Post fade out after five seconds
			Handler(Looper.getMainLooper()).postDelayed({
				// Create fade out
				val alphaAnimation = AlphaAnimation(0.97f, 0.0f)
				alphaAnimation.duration = 1000
				val animationListener: Animation.AnimationListener = object : Animation.AnimationListener {
					override fun onAnimationStart(p0: Animation) {
					}

					override fun onAnimationEnd(p0: Animation) {
						visibility = GONE
					}

					override fun onAnimationRepeat(p0: Animation) {
					}
				}
				alphaAnimation.setAnimationListener(animationListener)
				startAnimation(alphaAnimation)
			}, 5000)
		}

		setOnTouchListener(object : OnTouchListener {
			private var dX = 0f

			override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
				when (motionEvent.action) {
					MotionEvent.ACTION_DOWN -> {
						// Stores the gap between the view and the finger so the banner keeps the
						// grab point: with x 0 and rawX 300, dX is -300, and a move to 420 places
						// x at 120.
						dX = view.x - motionEvent.rawX
						return true
					}
					MotionEvent.ACTION_UP -> {
						val offsetX = view.x
						// With a width of 600 the threshold is 100, so a release at x 120 slides
						// the banner to 600 over 200 ms and then hides it.
						if (Math.abs(offsetX) > view.width / 6f) {
							// Si el desplazamiento es mayor que un sexto del ancho, animar la salida
							view.animate()
								.x(if (offsetX > 0) view.width.toFloat() else -view.width.toFloat())
								.setDuration(200)
								.withEndAction {
									visibility = GONE // Ocultar la vista después de la animación
								}
								.start()
						} else {
							// Volver a la posición inicial si el desplazamiento no es suficiente
							view.animate()
								.x(0f)
								.setDuration(0)
								.start()
						}
						return true
					}
					MotionEvent.ACTION_MOVE -> {
						val newX = motionEvent.rawX + dX
						view.animate()
							.x(newX)
							.setDuration(0)
							.start()
						return true
					}
					else -> return false
				}
			}
		})
	}

	fun hide()
	{
		// Cancels any running fade before the view is hidden.
		clearAnimation()
		visibility = GONE
	}

	private fun init()
	{
		// Inflating with this view as root adds the layout's children straight into this
		// LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.notification_view_layout, this)

		this.layoutParams = LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT)

		this.notificationTitleTextView = findViewById(R.id.notification_title_text_view)
		this.notificationMessageTextView = findViewById(R.id.notification_message_text_view)
	}
}
