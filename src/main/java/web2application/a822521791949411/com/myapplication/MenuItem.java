/*
 * The constructor builds the row from R.layout.item_menu, then wires view lookup (Layout) and
 * click handling (Event) as inner objects that share the outer view's fields. Callers set the
 * shown text and the target URL afterwards through the two setters.
 */
package web2application.a822521791949411.com.myapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the side menu: a text line that opens MainActivity with its URL under "link".
 */
public class MenuItem extends LinearLayout {
    
    String url;
    Context context;
    
    public MenuItem(Context context, AttributeSet attr){
        super(context, attr);
	// Kept so the click handler can start the activity from the context the view was created with.
	this.context = context;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.item_menu, this);
        
        // Layout must be created before Event, because Event's constructor reads layout.menuline;
        // in the other order that field would still be null.
        layout = new Layout();
        event = new Event();
        
    }
    
    class Layout{

        TextView menuline;

        public Layout(){
            this.menuline = findViewById(R.id.menuline);
        }
    }
    
    class Event{
        public Event(){
            layout.menuline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    Bundle bundle = new Bundle();  
                    // url is read when the row is tapped, not when the listener is set, so setUrl
                    // may be called after construction; with no call it is null.
                    bundle.putString("link", url);  	 

                    Intent mIntent = new Intent(v.getContext(), MainActivity.class);
                    mIntent.putExtras(bundle);
                    context.startActivity(mIntent);
                  
                }
            });
        }
    }
    
    Event event;
    Layout layout;

    public void setmenuline(String s){
        this.layout.menuline.setText(s);
    }   
    
    public void setUrl(String url){
        this.url = url;
    }

}
