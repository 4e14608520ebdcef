/*
 * Sells a fixed list of product ids through an IabHelper, and callers name each product by its
 * index in that list. The constructor starts setup. On success it queries the inventory for every
 * id, reports prices through the callback and consumes any items still owned. purchase(index)
 * launches a purchase flow whose listener reports the index and then consumes the item. The host
 * must forward onActivityResult and call onDestroy, which nulls the helper so that later
 * asynchronous callbacks return early.
 */
package com.evvolia.googleinappv2;

import android.app.Activity;
import android.content.Intent;

import com.evvolia.util.IabHelper;
import com.evvolia.util.IabResult;
import com.evvolia.util.Inventory;
import com.evvolia.util.Purchase;
import com.evvolia.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleInapp 
{
	final String TAG = "GoogleIab";
	
	Activity activity;
	GooglePurchaseCallback _callback = null;
	
	private String[] _pids;
	
	IabHelper mHelper;
	/**
	 * Starts true and is only ever set false, by a setup, query or helper-null failure; purchase
	 * does nothing once it is false.
	 */
	boolean _isPurchaseAble = true;
	
	String GAMEID = null;
	String GAMETYPE = null;
	
	/**
	 * Handed to launchPurchaseFlow so the purchase result can be recognised in onActivityResult.
	 */
	public static int REQUEST_CODE = 1001001;

	public GoogleInapp(Activity act, String gameid, String gametype, String[] pids, GooglePurchaseCallback callback, boolean isDebug)
	{
		activity = act;
		
		GAMEID = gameid;
		GAMETYPE = gametype;

		_pids = pids;
		
		_callback = callback;
		
		mHelper = new IabHelper(act, gameid, gametype);
		mHelper.enableDebugLogging(isDebug);
		
		

		try
		{
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(final IabResult result)
				{
					if (!result.isSuccess())
						return;
					
					// onDestroy may have disposed and nulled the helper before this asynchronous
					// callback runs.
					if (mHelper == null)
						return;
					
					List<String> additionalSkuList = new ArrayList<String>(); 
					
					// Every product id is queried so that its details, including price, are in the
					// inventory.
					for( int i = 0; i < _pids.length; i++ ){
						additionalSkuList.add(_pids[i]);
					}
					
					try {
						mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
					} catch(IllegalStateException e){
						_isPurchaseAble = false;
						e.printStackTrace();
					} catch( Exception e ){
						_isPurchaseAble = false;
						e.printStackTrace();
					}
				}
			});
		} catch( Exception e){
			_isPurchaseAble = false;
			e.printStackTrace();
		}
	}
	  
	  
	  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		      
		   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		         
		      if (mHelper == null) {
		    	  _isPurchaseAble = false;
		    	  return;
		      }
		         
		         
		      if (result.isFailure()) {
		    	  _isPurchaseAble = false;
		    	  return;
		      }
		         
		         
		      try {
		    	  
		    	  if( _callback != null ){		    		  
		    		  // Prices are reported in product order, separated by '|'
		    		  String strPrices = "";
		    		  for( int i = 0; i < _pids.length; i++ ){
		    			  SkuDetails skuDetails = inventory.getSkuDetails(_pids[i]);
		    			  
		    			  // The first price has no separator; with three products priced 1, 2 and
		    			  // 3 the callback receives "1|2|3". An exception here skips the price
		    			  // report but not the consume step below.
		    			  if( i == 0 )
		    				  strPrices = skuDetails.getPrice();
		    			  else
		    				  strPrices += '|' + skuDetails.getPrice();
		    		  }
		    		  _callback.inappPriceInfo(strPrices);
		    	  }
		         
		      } catch (Exception e) {
		         
		    	  e.printStackTrace();
		      }
		         
		         
		      List<Purchase> purchases = new ArrayList<Purchase>();
		      
		      // Items still owned from earlier purchases are consumed together in one batch call.
		      for( String _pid : _pids )
		      {		    	  	
		    	  	if (inventory.hasPurchase(_pid)) {
		    	  		Purchase inappPurchase = inventory.getPurchase(_pid);		    		  
				        purchases.add(inappPurchase);
		    	  	}
		      }
		      
		      if( purchases.size() > 0 )
		    	  mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
		   }
		  };
		  
		  
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (mHelper == null)
				return;
			
			if (result.isSuccess())
			{
				// Every index whose id equals the SKU is reported, so a duplicated id produces one
				// callback per copy.
				for( int i = 0; i < _pids.length; i++ )
				{
					if( purchase.getSku().equals(_pids[i]) )
					{
						if( _callback != null )
							_callback.purchaseConsumed( i );
					}
				}
			}
			else
			{
				if( _callback != null )
					_callback.inappConsumeFailed();
			}
		}
	};
	  
	  
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
		{
			// results are paired with purchases by position, one result per purchase.
			for( int i = 0; i < purchases.size(); i++ )
			{
				if (results.get(i).isSuccess())
				{
					int idx = 0;
					// The last matching index is kept; if none matches, idx stays 0.
					for( int j = 0; j < _pids.length; j++ )
					{
						if( purchases.get(i).getSku().equals(_pids[j]) )
						{
							idx = j;
						}
					}
					
					if( _callback != null )
					 	_callback.purchaseConsumed( idx );
				}
				else
				{
					if( _callback != null )
						_callback.inappConsumeFailed();
				}
			}
		}
	};
	
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener= new IabHelper.OnIabPurchaseFinishedListener(){
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
	         
	         if( mHelper == null )
	          return;
	         
	         if( result.isFailure() )
	         {
	          if( _callback != null )
	           _callback.inappFinishFailed();
	          return;
	         }
	         
	         // The last matching index wins; if the SKU matches no id, idx stays 0 and the check
	         // below fails unless the SKU equals the first id, so no callback or consume happens.
	         int idx = 0;
	         for( int i = 0; i < _pids.length; i++ )
	         {
	          if( purchase.getSku().equals(_pids[i]) )
	          {
	           idx = i;
	          }
	         }
	         
	         if( purchase.getSku().equals(_pids[idx]) )
	         {
	          if( _callback != null )
	           _callback.purchaseFinished(idx);
	          
	          // purchaseFinished is reported before consumption; the consume outcome arrives later
	          // through mConsumeFinishedListener.
	          mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	         }
	        }
	       };
		  
		  
	public void purchase( int id )
	{
		  if( _isPurchaseAble == false )
		   return;
		  
		  // An index at or beyond the list length is ignored without any callback.
		  if( id >= _pids.length )
		   return;
		  
			try
			{			
				mHelper.launchPurchaseFlow(activity, _pids[id], REQUEST_CODE, mPurchaseFinishedListener, "inapp");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
	}
	  
	public void onDestroy()
	{
        if (mHelper != null)
        {
        	mHelper.dispose();
        	// Setting the helper to null makes pending listeners and onActivityResult return
        	// early.
        	mHelper = null;
        }
	}
	  
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	     if (mHelper == null)
	      return;
	     
	     // Results the helper does not claim go to onResultNotHandled, which currently does
	     // nothing.
	     if (!mHelper.handleActivityResult(requestCode, resultCode, data))
	     {
	    	 onResultNotHandled();
	     }
	}
	  
	void onResultNotHandled()
	{
	   	
	}
}
