/*
 * Runs in-app purchase steps on background threads through IapManager and records the results in
 * GameStorage. The full game counts as unlocked while isFullGameUnlocked finds the stored
 * SYS_LINUX_32 value null. Every purchase path therefore saves null there. Both purchase methods
 * show a progress indicator after starting their thread and hide it in a finally block. Callbacks
 * run on the worker thread, not the render thread.
 */
package com.taltavik.platform;

import com.taltavik.controls.RootScreen;
import com.taltavik.newgameproject.GameMain;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.iap.ProductInfo;
import com.taltavik.riextensions.iap.PurchaseInfo;

public class PurchaseManager
{
	/**
	 * Result of the most recent purchaseProduct call, shared by both purchase paths.
	 */
	public static PurchaseInfo purchaseInfo;
	/**
	 * Response code read right after the most recent purchase attempt.
	 */
	public static int lastPurchaseError = 0;
	public static String fullGameProductId = "full_game";
	public static void restorePurchases()
	{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ProductInfo[] products;
					try
					{
						products = IapManager.getProductInfo(new String[] {fullGameProductId});
						boolean isPurchased = false;
						// Ownership counts as confirmed only when the first returned product
						// carries a nonConsumableItem.
						if (products != null && products.length > 0 && products[0] != null)
						{
							if (products[0].nonConsumableItem != null)
								isPurchased = true;
						}

						// Nothing is written when the product is not owned.
						if (isPurchased)
						{
								GameStorage.save("SYS_LINUX_64", "");
								GameStorage.save("SYS_LINUX_32", null);
								GameMain.adsDisabled = true;
						}
					}
					catch (Exception e)
					{
						Dialogs.showError("Storage purchase parameters saving failed", e);
					}
				}
			}).start();
	}
	public static boolean isFullGameUnlocked()
	{
		return GameStorage.load("SYS_LINUX_32", null) == null;
	}
	public static void purchaseFullGame(PurchaseCallback callback)
	{
		new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ProductInfo[] products = IapManager.getProductInfo(new String[]
							{fullGameProductId});
						boolean isPurchased = false;
						if (products != null && products.length > 0 && products[0] != null)
						{
							if (products[0].nonConsumableItem != null)
								isPurchased = true;
						}
						// An item that is already owned skips the purchase and goes straight to
						// the unlock.
						if (isPurchased)
						{
							GameStorage.save("SYS_LINUX_32", null);
							callback.onPurchased();
						}
						else
						{
							purchaseInfo = IapManager.purchaseProduct(fullGameProductId, null);
							lastPurchaseError = IapManager.getResponseCode();
							// Success requires the returned productId to equal the requested one.
							// Any other result leaves storage unchanged and does not call the
							// callback.
							if (purchaseInfo != null && purchaseInfo.productId.equals(fullGameProductId))
							{
								GameStorage.save("SYS_LINUX_32", null);
								callback.onPurchased();
							}
							else
							{
								int error = lastPurchaseError;
							}
						}
					}
					catch (Exception e)
					{
						Dialogs.showError("Purchase error", e);
					}
					finally
					{
						Dialogs.hideProgress();
					}
				}
			}).start();

		Dialogs.showProgress("Purchase in progress", false);

	}
	public static void purchaseKeycard(PurchaseCallback callback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ProductInfo[] products = IapManager.getProductInfo(new String[]
						{"get_keycard"});
					boolean isPurchased = false;
					if (products != null && products.length > 0 && products[0] != null)
					{
						if (products[0].nonConsumableItem != null)
							isPurchased = true;
					}
					if (isPurchased)
					{
						// RootScreen.gameplay must be set, since an owned keycard product adds one
						// keycard straight to its inventory.
						RootScreen.gameplay.inventory.addKeycards(1);
						callback.onPurchased();
					}
					else
					{
						purchaseInfo = IapManager.purchaseProduct("get_keycard", null);
						lastPurchaseError = IapManager.getResponseCode();
						if (purchaseInfo != null && purchaseInfo.productId.equals("get_keycard"))
						{
							RootScreen.gameplay.inventory.addKeycards(1);
							callback.onPurchased();
						}
						else if (lastPurchaseError == 105)
						{
							Dialogs.showMessage("Barren Lab", "Purchase Failed");
						}
					}
				}
				catch (Exception e)
				{
					Dialogs.showError("Purchase error", e);
				}
				finally
				{
					Dialogs.hideProgress();
				}
			}
		}).start();
		Dialogs.showProgress("Purchase in progress", false);
	}
}
