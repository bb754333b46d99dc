/*
 * Shows a list of video conversion items and sends them to ConversionService for conversion. The
 * list is the static one returned by ConversionService.getConversionItems() when the class loads,
 * and a StandardListAdapter renders it with thumbnails, status and progress. New or edited items
 * come back from a ConversionDetailsFragment dialog through onActivityResult and are merged in by
 * addConversionItemToList. convert() marks an item as converting and starts the service, with a
 * one-shot observer that marks the item complete when a matching response arrives. After each list
 * change, setFormData rebuilds the adapter and then updateConversionButton recounts pending items,
 * in that order.
 */
package com.prinevan.gideo.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinevan.gideo.R;
import com.prinevan.gideo.activity.MainActivity;
import com.prinevan.gideo.db.dao.ConversionRepository;
import com.prinevan.gideo.domain.ConversionItem;
import com.prinevan.gideo.interfaces.StandardEventListener;
import com.prinevan.gideo.list.StandardListAdapter;
import com.prinevan.gideo.service.ConversionService;
import com.prinevan.gideo.util.ConversionUtil;
import com.prinevan.gideo.util.FileUtil;
import com.prinevan.gideo.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ConversionFragment extends Fragment implements StandardEventListener
{
   private static final int MAX_THREADS = 5;
   /**
    * Serves both as the notification id and as the PendingIntent request code in showNotification.
    */
   private static final int NOTIFICATION_ID = 99;
   public static final int REQ_CODE_SELECT_VIDEO = 0;
   public static final int REQ_CODE_SELECT_DESTINATION = 1;
   /**
    * The request code given to the details dialog through setTargetFragment; onActivityResult acts
    * on no other code.
    */
   public static final int REQ_CODE_TARGET_FRAGMENT = 2;
   private static final String EXCEPTION = "ConversionFragment Exception: ";
   private Button btnSelectVideo;
   private Button btnSelectDestination;
   private Button btnConvert;
   private TextView txtVideo;
   private ListView datalist;
   private TextView txtDestination;
   private TextView txtPlaceholderIcon;
   private LinearLayout lytPlaceholder;
   /**
    * Both fields are static, so they outlive any one fragment instance; setFormData replaces the
    * adapter on every call, while the list object stays the same.
    */
   private static StandardListAdapter listAdapter;
   private static List<ConversionItem> conversionItems = ConversionService.getConversionItems();

   private Util util;
   private FileUtil fileUtil;
   private ConversionRepository conversionRepository;
   private View contextView;
   private int numOfRunningThreads = 0;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      contextView = inflater.inflate(R.layout.fragment_conversion, container, false);

      // These helpers take the activity, which is attached during onCreateView; every later method
      // relies on them and on the views found below.
      conversionRepository = new ConversionRepository(getActivity());
      util = Util.getInstance(getActivity());
      fileUtil = FileUtil.getInstance(getActivity());

      btnSelectVideo = (Button) contextView.findViewById(R.id.btn_choose_video);
      btnSelectDestination = (Button) contextView.findViewById(R.id.btn_select_destination);
      btnConvert = (Button) contextView.findViewById(R.id.btn_convert);
      txtVideo = (TextView) contextView.findViewById(R.id.txt_selected_video);
      txtDestination = (TextView) contextView.findViewById(R.id.txt_selected_destination);
      txtPlaceholderIcon = (TextView) contextView.findViewById(R.id.txt_fa_placeholder);
      lytPlaceholder = (LinearLayout) contextView.findViewById(R.id.lyt_placeholder);
      datalist = (ListView) contextView.findViewById(R.id.list_data);

      util.setFontAwesome(txtPlaceholderIcon);
      setViewOnClickListener(btnSelectVideo);
      setViewOnClickListener(btnSelectDestination);
      setViewOnClickListener(btnConvert);
      setViewOnClickListener(lytPlaceholder);
      // The order matters: showList inside setFormData makes the convert button visible whenever
      // the list is non-empty, and updateConversionButton then hides it again if nothing is
      // pending. For example, with two complete items the button is first shown and then hidden
      // because the count is 0.
      setFormData();
      updateConversionButton();

      // Long-pressing a row opens the menu built in onCreateContextMenu; the options icon in each
      // row opens the same menu through showContextMenuForChild.
      registerForContextMenu(datalist);
      return contextView;
   }

   @Override
   public void onResume()
   {
      super.onResume();
      Log.d("GIDEO", "wheee on resume");
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      MenuInflater inflater = getActivity().getMenuInflater();
      inflater.inflate(R.menu.conversion_context, menu);
      // The cast holds because the menu is registered on the ListView. The position indexes
      // conversionItems directly, since the adapter is built over that same list.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      ConversionItem conversionItem = conversionItems.get(info.position);
      MenuItem inputFileItem = menu.findItem(R.id.menu_play_input);
      MenuItem outputFileItem = menu.findItem(R.id.menu_play_output);
      MenuItem convertItem = menu.findItem(R.id.menu_convert);

      // The titles from the menu resource get the item's input or output extension appended, so
      // each entry names the file type it plays.
      inputFileItem.setTitle(inputFileItem.getTitle() + conversionItem.getInputFileExtension());
      outputFileItem.setTitle(outputFileItem.getTitle() + conversionItem.getOutputFileExtension());

      // Only complete items have their output entry made visible here, and only converting items
      // have their convert entry hidden.
      if (conversionItem.isComplete())
      {
         outputFileItem.setVisible(true);
      }
      if (conversionItem.isConverting()){
         convertItem.setVisible(false);
      }
   }

   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      ConversionItem conversionItem = conversionItems.get(info.position);
      switch (item.getItemId())
      {
         case R.id.menu_play_input:
            ConversionUtil.playFile(getActivity(), conversionItem, ConversionItem.PLAY_TYPE_INPUT_FILE);
            break;
         case R.id.menu_play_output:
            ConversionUtil.playFile(getActivity(), conversionItem, ConversionItem.PLAY_TYPE_OUTPUT_FILE);
            break;
         case R.id.menu_view:
            showVideoDetailsPopup(conversionItem);
            break;
         case R.id.menu_convert:
            // Clearing the complete flag makes the item count as pending again, so a finished item
            // can be converted once more.
            conversionItem.setComplete(false);
            convert(conversionItem);
            updateConversionButton();
            break;
         case R.id.menu_delete:
            performDelete(conversionItem);
            break;
      }
      return super.onContextItemSelected(item);
   }

   private void performDelete(final ConversionItem conversionItem)
   {
      // An item that is still converting stays in the list; the user gets a toast and nothing is
      // removed.
      if (conversionItem.isConverting()){
         Log.e("GIDEO", "Exception: trying to delete converting item");
         Toast.makeText(getActivity(), "Conversion in progress, you can delete later", Toast.LENGTH_SHORT).show();
      } else {
         util.showSelectionPopup("Delete", "Delete " + conversionItem.getOutputFileName() + "?",
                 new DialogInterface.OnClickListener()
                 {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                       // Removal goes by equals. setFormData then switches to the placeholder if
                       // the list is now empty.
                       conversionItems.remove(conversionItem);
                       setFormData();
                       updateConversionButton();
                    }
                 }, null);
      }
   }

   private void setFormData()
   {
      showList(conversionItems.size() > 0);
      // A new adapter is built on every call, but it wraps the same list, so later changes show up
      // after notifyDataSetChanged.
      listAdapter = new StandardListAdapter<ConversionItem>(getActivity(), R.layout.listitem_conversion, conversionItems)
      {
         @Override
         public View getView(int position, final ConversionItem item, final View view, ViewGroup parent)
         {
            final ImageView imgThumbnail = (ImageView) view.findViewById(R.id.img_video_thumbnail);
            TextView txtFileName = (TextView) view.findViewById(R.id.txt_file_name);
            TextView txtSavePath = (TextView) view.findViewById(R.id.txt_save_path);
            TextView txtRemoveButton = (TextView) view.findViewById(R.id.txt_remove_button);
            TextView txtStatus = (TextView) view.findViewById(R.id.txt_status);
            TextView txtTimeLapse = (TextView) view.findViewById(R.id.txt_time_lapse);
            TextView txtOptions = (TextView) view.findViewById(R.id.txt_menu_options);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            txtFileName.setText(item.getOutputFileName());
            txtSavePath.setText(item.getInputFilePath());
            // The row view, not a position, is bound to the listener; the position is looked up at
            // click time, so the click reaches whichever item the row currently shows.
            setOnClickListener(txtRemoveButton, view);

            // The thumbnail is decoded from the input file on the calling thread on every getView;
            // if decoding fails the bitmap is null, and setImageBitmap(null) leaves the image
            // empty.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getInputFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);

            imgThumbnail.setImageBitmap(bitmap);

            txtTimeLapse.setText(Util.getTimePastDesc(getActivity(), item.getModifiedDate()));
            // The two checks are independent: when both flags are true the complete branch runs
            // last and wins, and when neither is set the three views keep whatever visibility they
            // already had.
            if (item.isConverting()){
               txtStatus.setVisibility(View.GONE);
               txtOptions.setVisibility(View.INVISIBLE);
               progressBar.setVisibility(View.VISIBLE);
            }
            if (item.isComplete()){
               txtStatus.setVisibility(View.VISIBLE);
               txtOptions.setVisibility(View.VISIBLE);
               progressBar.setVisibility(View.GONE);
            }

            util.setFontAwesome(txtOptions);
            setOnClickListener(txtOptions, view);
            return view;
         }

         @Override
         public String getFilterCriteria(Object item)
         {
            return null;
         }

         private void setOnClickListener(View v, final View listItemView)
         {
            v.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View view)
               {
                  switch (view.getId()){
                     case R.id.txt_remove_button:
                        // getPositionForView maps the clicked row back to its index in
                        // conversionItems, and performDelete still asks for confirmation.
                        performDelete(conversionItems.get(datalist.getPositionForView(listItemView)));
                        break;
                     case R.id.txt_menu_options:
                        Log.d("GIDEO", "showing menu options");
                        datalist.showContextMenuForChild(listItemView);
                        break;
                  }
               }
            });
         }

      };
      datalist.setAdapter(listAdapter);
      setViewOnItemClickListener(datalist);
   }

   private void setViewOnItemClickListener(AbsListView view)
   {
      view.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
         {
            // The item is taken from the adapter at the clicked position and opened for viewing or
            // editing in the details dialog.
            ConversionItem item = (ConversionItem) listAdapter.getItem(position);
            showVideoDetailsPopup(item);
         }
      });
   }

   private void setViewOnClickListener(View view)
   {
      view.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            switch (view.getId())
            {
               // The placeholder opens the dialog with no item, which is how an empty list gets
               // its first entry.
               case R.id.lyt_placeholder:
                  showVideoDetailsPopup(null);
                  break;
               case R.id.btn_convert:
                  performConversion();
                  break;
            }
         }
      });
   }

   private void showVideoDetailsPopup(ConversionItem item)
   {
      // The target fragment makes the dialog's result arrive in this fragment's onActivityResult
      // with REQ_CODE_TARGET_FRAGMENT.
      ConversionDetailsFragment f = ConversionDetailsFragment.newInstance(item);
      f.setTargetFragment(ConversionFragment.this, REQ_CODE_TARGET_FRAGMENT);
      f.show(getFragmentManager(), "my tag");
   }

   private void performConversion()
   {
      List<String> errors = new ArrayList<String>();
      // With no pending items the error is only logged; the user sees no message.
      if (conversionItems.size() == 0 || !ConversionUtil.hasPendingConversionItems(conversionItems))
      {
         errors.add("No pending conversions");
      }
      if (errors.size() > 0)
      {
         for (String err : errors)
         {
            Log.e("GIDEO", "Conversion Exception: " + err);
         }
      }
      else
      {
         // The count builds the prompt, for example 1 gives "1 item to be converted. Continue?"
         // and 3 gives "3 items to be converted. Continue?".
         final int numOfPendingItems = ConversionUtil.getNumOfPendingConversionItems(conversionItems);
         if (numOfPendingItems > 0)
         {
            StringBuilder msg = new StringBuilder();
            msg.append(numOfPendingItems + " ");
            msg.append(numOfPendingItems > 1 ? "items" : "item");
            msg.append(" to be converted. Continue?");
            util.showSelectionPopup("Message", msg.toString(), new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialogInterface, int which)
               {
                  // On confirm, every item that is neither complete nor already converting is
                  // started, so items already running are not sent twice.
                  for (ConversionItem item : conversionItems)
                  {
                     if (!item.isComplete() && !item.isConverting())
                     {
                        convert(item);
                     }
                  }
                  updateConversionButton();
               }
            }, null);
         }
      }
   }

   private void convert(final ConversionItem item)
   {
      // The flag is set before notifyDataSetChanged so the row shows its progress bar at once.
      item.setConverting(true);
      listAdapter.notifyDataSetChanged();

      Intent intent = new Intent(getActivity(), ConversionService.class);
      intent.putExtra(ConversionService.EXTRA_CONVERSION_ITEM, item);
      ConversionService.OnConvertListener listener = new ConversionService.OnConvertListener()
      {
         @Override
         public void onProgressUpdate(int donePercentage)
         {
          //not implemented
         }

         @Override
         public void processResponse(ConversionItem conversionItem)
         {
            // Every observer receives every response, so each listener checks that the response
            // matches its own captured item with equalTo. It then updates that captured item
            // rather than the returned object, and removes itself so it handles only one
            // completion.
            if (item.equalTo(conversionItem))
            {
               item.setComplete(true);
               // The modified time is set to now in milliseconds, and getView turns it into the
               // elapsed-time text.
               item.setModifiedDate(new DateTime().getMillis());
               listAdapter.notifyDataSetChanged();
               updateConversionButton();
               ConversionService.removeObserver(this);
            }
         }
      };
      // The observer is added before the service starts, so a response from this start finds the
      // listener already in place.
      ConversionService.addObserver(listener);
      getActivity().startService(intent);
   }

   private void showNotification(ConversionItem item)
   {
      Intent intent = new Intent(getActivity(), MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra(MainActivity.EXTRA_KEY, true);
      // FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
      // extras, and autoCancel removes the notification when it is tapped.
      PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      String header = "Conversion completed!";
      String msg = item.getInputFileName() + " is converted successfully to " + item.getOutputFilePath();
      NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
      builder
              .setSmallIcon(R.drawable.ic_launcher)
              .setContentTitle(header)
              .setContentText(msg)
              .setContentIntent(pendingIntent)
              .setAutoCancel(true)
              .setDefaults(Notification.DEFAULT_SOUND)
              .setOngoing(false)
              .setTicker(header)
              .setStyle(new NotificationCompat.BigTextStyle()
                              .bigText(msg)
              );
      util.showNotification(NOTIFICATION_ID, builder);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // A cancelled result changes nothing; any other result code is handled by request code
      // below.
      if (resultCode == Activity.RESULT_CANCELED)
      {
         //cancelled, nothing to do
      }
      else
      {
         switch (requestCode)
         {
            case REQ_CODE_TARGET_FRAGMENT:
               Log.d("GIDEO", "target fragment on activity result");
               Bundle bundle = data.getExtras();
               // The dialog returns the item as a Parcelable under
               // ConversionDetailsFragment.ARG_KEY.
               ConversionItem item = bundle.getParcelable(ConversionDetailsFragment.ARG_KEY);
               addConversionItemToList(item);
               showList(true);
               break;
         }
      }
   }

   private void addConversionItemToList(ConversionItem item)
   {
      // contains and equals decide whether this is an edit; an edit replaces the existing entry in
      // place. For example, if the third element equals the returned item, set(2, item) keeps its
      // position, and the loop stops at the first match, which is the same element indexOf finds.
      if (conversionItems.contains(item))
      {
         for (ConversionItem existing : conversionItems)
         {
            if (existing.equals(item))
            {
               conversionItems.set(conversionItems.indexOf(existing), item);
               break;
            }
         }
      }
      else
      {
         conversionItems.add(item);
      }
      setFormData();
      updateConversionButton();
   }

   private void showList(boolean show)
   {
      // The list and the convert button are shown together and the placeholder takes the opposite
      // state; updateConversionButton may hide the button again afterwards.
      int dataListState = show ? View.VISIBLE : View.GONE;
      int placeholderState = !show ? View.VISIBLE : View.GONE;
      datalist.setVisibility(dataListState);
      btnConvert.setVisibility(dataListState);
      lytPlaceholder.setVisibility(placeholderState);
   }

   private void updateConversionButton()
   {
      // The label shows the pending count, for example "Convert (3)", and the button is hidden
      // when the count is 0.
      int num = ConversionUtil.getNumOfPendingConversionItems(conversionItems);
      btnConvert.setText("Convert (" + num + ")");
      btnConvert.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
   }

   @Override
   public void waterfall(String eventType, Object... objects)
   {
      // EVENT_ADD is the only event handled; it opens the empty details dialog just as tapping the
      // placeholder does.
      if (eventType.equals(EVENT_ADD)){
         showVideoDetailsPopup(null);
      }
   }
}
