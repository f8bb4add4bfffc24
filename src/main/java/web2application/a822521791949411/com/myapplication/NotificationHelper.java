/*
 * Turns an FCM data message into a posted notification. It picks a bundled sound by name, fetches
 * the optional big image and the large icon over the network, and builds a content intent that
 * carries the payload to MainActivity. When the cached app data matches this app id and is not
 * marked "no" for payment, extra action buttons come from its settings. On Android O and later a
 * channel is created for each sound, or a silent one when the ringer is in silent mode, before the
 * notification is posted under a random id. The downloads block whatever thread calls
 * createNotification.
 */
package web2application.a822521791949411.com.myapplication;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Builds and posts one notification from an FCM data payload on the "com.web2app.urgent" channel
 * of its sound.
 */
public class NotificationHelper
{
    private NotificationManager mNotificationManager;
    /**
     * Rebuilt on each createNotification call.
     */
    private NotificationCompat.Builder mBuilder;
    private Context mContext;
    /**
     * Base channel id; on O and later the channel actually used is this id or a variant with a
     * suffix.
     */
    private String NOTIFICATION_CHANNEL_ID = "com.web2app.urgent";

    public NotificationHelper(Context context)
    {
        this.mContext = context;
    }

    /**
     * Used only to read the cached AppData JSON that FirstActivity saved.
     */
    private GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("M/d/yy hh:mm a");
    private Gson gson = gsonBuilder.create();

    /**
     * This field is shadowed by the local in createNotification(); the channel-sound check reads
     * the local, which falls back to this value.
     */
    private String sound = "default";
    /**
     * Does all its work synchronously: up to two image downloads, the build, the channel set-up
     * and the post.
     */
    public void createNotification(RemoteMessage remoteMessage)
    {

		System.out.println(remoteMessage.getData());
		
        // Inject sounds
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Keys are the file names a payload may send in "sound"; values are the bundled raw
        // resource ids.
        map.put("alarm.wav", R.raw.alarm);
        map.put("announce_tones.wav", R.raw.announce_tones);
        map.put("arcade_retro_game_over.wav", R.raw.arcade_retro_game_over);
        map.put("bells.wav", R.raw.bells);
        map.put("car_double_horn.wav", R.raw.car_double_horn);
        map.put("cartoon_insect_long_buzz.wav", R.raw.cartoon_insect_long_buzz);
        map.put("cartoon_toy_whistle.wav", R.raw.cartoon_toy_whistle);
        map.put("church_bell_loop.wav", R.raw.church_bell_loop);
        map.put("classic_alarm.wav", R.raw.classic_alarm);
        map.put("clinking_coins.wav", R.raw.clinking_coins);
        map.put("clock_countdown_bleeps.wav", R.raw.clock_countdown_bleeps);
        map.put("coin_win.wav", R.raw.coin_win);
        map.put("crowd_laugh.wav", R.raw.crowd_laugh);
        map.put("digital_cartoon_falling.wav", R.raw.digital_cartoon_falling);
        map.put("dog_barking.wav", R.raw.dog_barking);        
        map.put("fantasy_game_success.wav", R.raw.fantasy_game_success);
        map.put("fast_rocket_whoosh.wav", R.raw.fast_rocket_whoosh);
        map.put("flute.wav", R.raw.flute);
        map.put("game_success.wav", R.raw.game_success);
        map.put("gold_coin_price.wav", R.raw.gold_coin_price);
        map.put("horror_bell.wav", R.raw.horror_bell);
        map.put("human_whistle.wav", R.raw.human_whistle);
        map.put("kitty_meow.wav", R.raw.kitty_meow);
        map.put("little_birds_singing.wav", R.raw.little_birds_singing);
        map.put("marimba.wav", R.raw.marimba);        
        map.put("one_man_clapping.wav", R.raw.one_man_clapping);
        map.put("page_back_chime.wav", R.raw.page_back_chime);
        map.put("page_forward_chime.wav", R.raw.page_forward_chime);
        map.put("police_whistle.wav", R.raw.police_whistle);
        map.put("quick_chime.wav", R.raw.quick_chime);
        map.put("telephone_ring.wav", R.raw.telephone_ring);
        map.put("truck_horn.wav", R.raw.truck_horn);
        map.put("vintage_telephone_ring.wav", R.raw.vintage_telephone_ring);
        map.put("whistler_bird.wav", R.raw.whistler_bird);
        
        String sound = remoteMessage.getData().get("sound");
        Uri mySound = Settings.System.DEFAULT_NOTIFICATION_URI;
        // A payload without "sound", or with a sound that is not bundled, plays the default.
        if (map.get(sound) == null) sound = this.sound;
        // For example, "bells.wav" maps to R.raw.bells and gives an android.resource URI built
        // from the package name and that id, while "default" keeps the system notification sound.
        if (!sound.equals("default")) {

            // The lookup is non-null here because any unknown name was replaced by "default"
            // above, so unboxing to int cannot fail.
            int resId = map.get(sound);
        
           mySound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + resId);
        }
                
        // Image src
        Bitmap imageSrc = null;
        String imageString =  remoteMessage.getData().get("image");        
        // An empty or absent "image" skips the download; a failed download also leaves null, which
        // selects the text style below.
        if (imageString != null && !imageString.isEmpty()){
        imageSrc = getBitmapFromUrl(imageString);        
    	}
    
        // Init Icon
        Bitmap appIcon = getIcon(remoteMessage.getData().get("icon"));
        
        // Init Intent
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // These extras let the opened MainActivity see the same payload values.
        resultIntent.putExtra("title", remoteMessage.getData().get("title"));
        resultIntent.putExtra("body", remoteMessage.getData().get("body"));
        resultIntent.putExtra("link", remoteMessage.getData().get("link")); 
        resultIntent.putExtra("push_id", remoteMessage.getData().get("push_id")); 

        // For icon use
        resultIntent.putExtra("icon", remoteMessage.getData().get("icon")); 
    	// For image use
        resultIntent.putExtra("image", remoteMessage.getData().get("image")); 
        // For sound use
        resultIntent.putExtra("sound", remoteMessage.getData().get("sound"));

        // The current time fits in an int only by truncation; the actions below reuse this
        // request code with a different target Intent, the custom buttons the next two codes.
        int requestID = (int) System.currentTimeMillis();

        // FLAG_IMMUTABLE keeps the wrapped intent from being filled in or changed by whoever sends
        // it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, requestID, resultIntent,  PendingIntent.FLAG_IMMUTABLE);

        mBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        mBuilder.setContentTitle(remoteMessage.getData().get("title"))
        .setContentText( remoteMessage.getData().get("body"))
        .setAutoCancel(true)// clear notification after click
        .setLargeIcon(appIcon)
        .setSound(mySound)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setWhen(0)
        .setContentIntent(resultPendingIntent);

        // If there is no Image Display BigText else Display Image
                if (imageSrc == null) {

                         mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("body")));
                        } else {    
                         mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(imageSrc));
                        }        
		
		//PRO VERSION
    	//is custom pro version
    	    if(SharedPref.shared().getStringForKey(mContext, Strings.APP_DATA) != null) {
							// Without cached AppData, with another app id, or with getAppPaied
							// equal to "no", no action buttons are added.
							String jsonData = SharedPref.shared().getStringForKey(mContext, Strings.APP_DATA);
                            AppData appData = gson.fromJson(jsonData,  AppData.class);
							
							// Its settings then drive the buttons, starting with an open action
							// that reuses the content PendingIntent and so acts like a tap on the
							// notification.
							if(appData.getAppId().equals(Constants.APP_ID)) {

								//is paied
								 if (!appData.getAppPaied().equals("no")) {
									//PRO VERSION SETTINGS
									//show button on notification + push button on notification
									AppSetting appSettings = appData.getSettings();

									//open button
									mBuilder.addAction(R.drawable.ic_open_in_browser, appSettings.getOpenButtonName(), resultPendingIntent);
									
									//share button
									if (appSettings.getHasShareButton().equals("1")) {
										//set share button
										Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
										shareIntent.setType("text/plain");
										shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
										// The shared text is the payload's "link"; the subject
										// line is fixed.
										shareIntent.putExtra(Intent.EXTRA_TEXT, remoteMessage.getData().get("link"));
										PendingIntent sharePendingIntent = PendingIntent.getActivity(mContext, requestID, shareIntent,  PendingIntent.FLAG_IMMUTABLE);
										mBuilder.addAction(R.drawable.ic_share, appSettings.getShareButtonName(), sharePendingIntent);
									}

									//whatsapp button
									if (appSettings.getHasWhatsappButton().equals("1")) {
										 // Opens a WhatsApp chat link for the configured number
										 // with the preset text "Hello".
										 Uri uri = Uri.parse("https://api.whatsapp.com/send?phone="+appSettings.getWhatsappNumber()+"&text=Hello");
										 Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
										 PendingIntent whatsappPendingIntent = PendingIntent.getActivity( mContext, requestID, sendIntent, PendingIntent.FLAG_IMMUTABLE);
										 mBuilder.addAction(R.drawable.ic_whatsapp, appSettings.getWhatsappButtonName(),whatsappPendingIntent);
									 }
						  
						  
									//call button
									if (appSettings.getHasCallButton().equals("1")) {

										// set call button
										Intent intent = new Intent(Intent.ACTION_DIAL);
										// ACTION_DIAL only fills the dialer with the number; the
										// user still places the call.
										intent.setData(Uri.parse("tel:" + appSettings.getCallNumber()));
										PendingIntent phonePendingIntent = PendingIntent.getActivity( mContext, requestID, intent,  PendingIntent.FLAG_IMMUTABLE);
										mBuilder.addAction(R.drawable.ic_call, appSettings.getCallButtonName(), phonePendingIntent);
									}						  
						  
									//custom button
									if ( !appSettings.getCustomButtonName().isEmpty() && !appSettings.getCustomButtonLink().isEmpty()) {
										
										Intent intent = new Intent(mContext, MainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										// The link goes out as "deepLink", the same extra
										// FirstActivity uses for launch URIs.
										intent.putExtra("deepLink", appSettings.getCustomButtonLink());
										// PendingIntents match on request code and target intent
										// but not on extras, so these MainActivity intents, which
										// differ only in their extras, need distinct codes to keep
										// their own links.
										PendingIntent customPendingIntent = PendingIntent.getActivity( mContext, requestID + 1, intent,  PendingIntent.FLAG_IMMUTABLE);
										mBuilder.addAction(R.drawable.ic_open_in_browser, appSettings.getCustomButtonName(), customPendingIntent);
									}

									//custom button 2
									if ( !appSettings.getCustomButton2Name().isEmpty() && !appSettings.getCustomButton2Link().isEmpty()) {
										
										Intent intent = new Intent(mContext, MainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("deepLink", appSettings.getCustomButton2Link());
										PendingIntent customPendingIntent = PendingIntent.getActivity( mContext, requestID + 2, intent,  PendingIntent.FLAG_IMMUTABLE);
										mBuilder.addAction(R.drawable.ic_open_in_browser, appSettings.getCustomButton2Name(), customPendingIntent);
									}   

								 }
							}
		}
		//END PRO VERSION
		

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
			
			 // Marks the channel sound as a notification sound for the setSound calls below.
			 AudioAttributes audioAttributes  = new AudioAttributes.Builder()
													.setUsage(AudioAttributes.USAGE_NOTIFICATION)
													.build();
																							
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// A silent ringer selects the ".silent" channel, whose sound is null.
			boolean silent = am.getRingerMode()==AudioManager.RINGER_MODE_SILENT;
				// From Android O on, sound, lights and vibration come from the channel. Once a
				// channel exists, later changes to these settings are ignored, so each sound (and
				// silence) has a channel of its own.
				String channelId = silent ? NOTIFICATION_CHANNEL_ID + ".silent" : sound.equals("default") ? NOTIFICATION_CHANNEL_ID : NOTIFICATION_CHANNEL_ID + "." + sound;
				// For example, a ringer not in silent mode with "bells.wav" gives the channel
				// "com.web2app.urgent.bells.wav"; the id also serves as the name shown in system
				// settings.
				NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
			 
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.RED);
            // Values are in milliseconds: the first is the delay before vibrating, and the rest
            // alternate between on and off.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500,400,300,200,400});
            
			if(silent) {
					notificationChannel.setSound(null,audioAttributes);
			} else if (!sound.equals("default")) {
					notificationChannel.setSound(mySound,audioAttributes);
			} else {
					notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
			}
            
            
            assert mNotificationManager != null;
            // The builder was created with the base id; this points it at the channel created for
            // this sound.
            mBuilder.setChannelId(channelId);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        assert mNotificationManager != null;
        
		Random ran = new Random();
		int max = 99991;
		int min = 10;
		// nextInt(99991) gives 0 to 99990, so ids fall between 10 and 100000; each push adds a new
		// notification instead of replacing one, except on a chance repeat.
		int pushID = ran.nextInt(max) + min; 
        
        mNotificationManager.notify(  pushID /* ID of notification */, mBuilder.build());
    }

    // Get icon
    private Bitmap getIcon(String largeIcon) {

        // Downloads on the calling thread, and only IOException is caught.
        Bitmap myBitmapLargeIcon = null;
        try {
            URL myLargeIcon = new URL(largeIcon);
 			HttpURLConnection connection = (HttpURLConnection) myLargeIcon.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmapLargeIcon = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fall back to the bundled image when the icon could not be loaded
        if(myBitmapLargeIcon == null){
            myBitmapLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher_background);
        }

        return myBitmapLargeIcon;
    }

    // Image src
	private Bitmap getBitmapFromUrl(String imageUrl) {
    // Any exception, a bad URL included, yields null; decodeStream also returns null for data it
    // cannot decode.
    try {
        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        Bitmap myBitmap = BitmapFactory.decodeStream(input);
        input.close();
        connection.disconnect();
        return myBitmap;
    	} catch (Exception e) {
        e.printStackTrace();
        return null;
    	}
	}
   
   
}
