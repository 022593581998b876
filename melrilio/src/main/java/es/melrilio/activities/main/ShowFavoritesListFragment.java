package es.melrilio.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

import es.melrilio.R;
import es.melrilio.activities.BuyitApplication;
import es.melrilio.activities.details.ShareItemDialogFragment;
import es.melrilio.activities.details.ShowItemDetailsActivity;
import es.melrilio.activities.products.ShowProductDetailsActivity;
import es.melrilio.interfaces.OnFavoritesToggleChangedListener;
import es.melrilio.interfaces.OnItemFavoriteChangeListener;
import es.melrilio.interfaces.OnItemShareListener;
import es.melrilio.interfaces.OnSessionRequestedListener;
import es.melrilio.interfaces.RequestCatalogDetailsCallback;
import es.melrilio.interfaces.RequestListItemsCallback;
import es.melrilio.interfaces.RequestListProductsCallback;
import es.melrilio.interfaces.RequestOfferDetailsCallback;
import es.melrilio.interfaces.RequestStringCallback;
import es.melrilio.model.Catalog;
import es.melrilio.model.Filter;
import es.melrilio.model.Item;
import es.melrilio.model.Offer;
import es.melrilio.model.Product;
import es.melrilio.session.ErrorHandler;
import es.melrilio.session.Session;
import es.melrilio.util.BuyitTracker;
import es.melrilio.util.TextFontsManager;
import es.melrilio.util.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class ShowFavoritesListFragment extends Fragment implements OnItemFavoriteChangeListener, OnItemShareListener, Observer
{
	//	Para hacer la paginación
	private StaggeredGridView					products_grid_view;
	private StaggeredGridView					offers_catalogs_grid_view;
	private boolean									nextPage;
	/**
	 * Static, so every instance of this fragment shares it. It is set before a page request and
	 * cleared in that request's callback, which keeps scroll events from starting a second request
	 * while one is pending.
	 */
	private static boolean							isLoading;						//	para evitar lanzar llamadas al servicio de más
	private int										page;
	private LinearLayout							productsEmptyContentContainer;
	private LinearLayout							offersCatalogsEmptyContentContainer;
	private RelativeLayout							products_container;
	private RelativeLayout							offers_catalogs_container;
	private View									footerView;														//	Footer del gridview

	//	Adaptadores
	private List<Product>							productsToShow;
	private List									itemsToShow;
	private OnSessionRequestedListener				onSessionRequestListener;
	private OnFavoritesToggleChangedListener		onFavoritesToggleChangedListener;
	private ProductsAdapter							productsAdapter;
	private ItemsAdapter							itemsAdapter;

	//	Filtros
	private Filter									filter;

	//	Objeto para ejecutar las llamadas al servicio e InfoBundle sobre el usuario
	private Session									session;

	//	Segmented
	private SegmentedGroup							segmented_favorites;
	private RadioButton								bt_products;
	private RadioButton								bt_offers_catalogs;

	//	Para trackear el tiempo de residencia
	private Timer									timer;
	private volatile double							listTime;
	
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );

		try
		{
			this.onSessionRequestListener = (OnSessionRequestedListener) activity;
		}
		catch ( ClassCastException e )
		{
			// The attached activity must implement both listener interfaces; otherwise attaching
			// fails here.
			throw new ClassCastException( "The attached activity must implement OnSessionRequestListener" );
		}
		
		try
		{
			this.onFavoritesToggleChangedListener = (OnFavoritesToggleChangedListener) activity;
		}
		catch ( ClassCastException e )
		{
			throw new ClassCastException( "The attached activity must implement OnFavoritesToggleChangedListener" );
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		//	Para trackear el tiempo de residencia
		listTime=0;
		timer = new Timer();
			
		//	Para que el fragment no se destruya
		setRetainInstance( true );
		
		setHasOptionsMenu( true );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.show_favorites_fragment_layout, container, false );

		products_container = (RelativeLayout) rootView.findViewById( R.id.products_container );
		products_grid_view = (StaggeredGridView) rootView.findViewById( R.id.products_grid_view );
		productsEmptyContentContainer = (LinearLayout) rootView.findViewById( R.id.productsEmptyContentContainer );

		offers_catalogs_container = (RelativeLayout) rootView.findViewById( R.id.offers_catalogs_container );
		offers_catalogs_grid_view = (StaggeredGridView) rootView.findViewById( R.id.offers_catalogs_grid_view );
		offersCatalogsEmptyContentContainer = (LinearLayout) rootView.findViewById( R.id.offersCatalogsEmptyContentContainer );

		segmented_favorites = (SegmentedGroup) rootView.findViewById( R.id.segmented_favorites );
		bt_products = (RadioButton) rootView.findViewById( R.id.bt_products );
		bt_offers_catalogs = (RadioButton) rootView.findViewById( R.id.bt_offers_catalogs );

		return rootView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		//	Obtenemos la sesion del usuario
		session = onSessionRequestListener.requestSession();

		//	Creamos los filtros que sirven para todas las búsquedas que se van a realizar. SIEMPRE se piden solo los favoritos
		filter = new Filter();
		filter.setFavorites( true );
		
		page = 0;
		// A retained fragment keeps the last answer's flag: until the first page answers again no
		// further page is known.
		nextPage = false;

		//	Listeners
		offers_catalogs_grid_view.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Positions map one to one onto itemsToShow because no header or footer is added
				// to this grid.
				Item item = (Item) itemsToShow.get( position );

				Intent startItemDetailsActivityIntent = new Intent( getActivity(), ShowItemDetailsActivity.class );

				// Any item that is not an Offer is sent as a catalog id.
				if ( item instanceof Offer )
				{
					startItemDetailsActivityIntent.putExtra( "es.melrilio.offerid", item.getId() );
				}
				else
				{
					startItemDetailsActivityIntent.putExtra( "es.melrilio.catalogid", item.getId() );
				}

				startItemDetailsActivityIntent.putExtra( "es.melrilio.brandid", item.getBrandId() );
				startItemDetailsActivityIntent.putExtra( "es.melrilio.brandname", item.getBrandName() );

				startItemDetailsActivityIntent.putExtra( "es.melrilio.navigation", getString( R.string.property_origin_main_screen ) );

				startActivity( startItemDetailsActivityIntent );
			}
		} );

		//	Creamos el adaptador de productos y lo añadimos al gridview
		productsToShow = new ArrayList<Product>();
		footerView = ( (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.footer, null, false );
		// The footer is not selectable, so its row never reaches the click listener below. It
		// stays shown until the first page's callback removes it.
		products_grid_view.addFooterView( footerView, null, false );
		productsAdapter = new ProductsAdapter( this, null, getActivity(), productsToShow );
		products_grid_view.setAdapter( productsAdapter );

		//	Al hacer click en el producto
		products_grid_view.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Positions index straight into productsToShow; the footer row is excluded because
				// it is not selectable.
				Product product = productsToShow.get( position );

				Intent startProductDetailsActivityIntent = new Intent( getActivity(), ShowProductDetailsActivity.class );

				startProductDetailsActivityIntent.putExtra( "es.melrilio.productid", product.getId() );

				startProductDetailsActivityIntent.putExtra( "es.melrilio.navigation", getString( R.string.property_origin_main_screen ) );

				startActivity( startProductDetailsActivityIntent );
			}
		} );

		//	Listener para cuando haga scroll
		products_grid_view.setOnScrollListener( new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged( AbsListView absListView, int scrollState )
			{
			}

			@Override
			public void onScroll( AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				try
				{
					//  Hay más? no estamos en mitad de una carga? hemos llegado al final del scroll? El view del final del scroll existe? estamos al final de la pantalla
					if ( nextPage && !isLoading && firstVisibleItem + visibleItemCount == totalItemCount && products_grid_view.getChildAt( visibleItemCount - 1 ) != null && products_grid_view.getChildAt( visibleItemCount - 1 ).getBottom() <= products_grid_view.getHeight() )
					{
						// Set before the request so the scroll events that follow do not trigger
						// another page.
						isLoading = true;
						products_grid_view.addFooterView( footerView, null, false );
						searchFavoriteProducts();
					}
				}
				catch ( Exception e )
				{
				}
			}
		} );

		//	Al cambiar de pestaña, la seleccionada en negrita y se recarga el menú de opciones
		segmented_favorites.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( RadioGroup group, int checkedId )
			{
				if ( !bt_offers_catalogs.isChecked() )
				{
					bt_offers_catalogs.setTypeface( TextFontsManager.getInstance( getActivity() ).FONT_ALLER_REGULAR );
				}
				else
				{
					bt_offers_catalogs.setTypeface( TextFontsManager.getInstance( getActivity() ).FONT_ALLER_BOLD );
				}

				if ( !bt_products.isChecked() )
				{
					bt_products.setTypeface( TextFontsManager.getInstance( getActivity() ).FONT_ALLER_REGULAR );
				}
				else
				{
					bt_products.setTypeface( TextFontsManager.getInstance( getActivity() ).FONT_ALLER_BOLD );
				}

				// Passes true when the products tab is selected.
				onFavoritesToggleChangedListener.reloadOptionsMenu( bt_products.isChecked() );
			}
		} );

		bt_offers_catalogs.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				if ( isChecked )
				{
					products_container.setVisibility( View.GONE );
					offers_catalogs_container.setVisibility( View.VISIBLE );
				}
			}
		} );

		bt_products.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
			{
				if ( isChecked )
				{
					products_container.setVisibility( View.VISIBLE );
					offers_catalogs_container.setVisibility( View.GONE );
				}
			}
		} );
		// Startup assumes the products tab is the selected one: the offers tab gets the regular
		// font and the menu is loaded for products.
		bt_offers_catalogs.setTypeface( TextFontsManager.getInstance( getActivity() ).FONT_ALLER_REGULAR );

		onFavoritesToggleChangedListener.reloadOptionsMenu( true );

		//	Obtenemos todos los items que deben ser mostrados
		refreshItemsToBeShown( true );

		searchFavoriteProducts();
	}

	//	Obtiene todos los items favoritos (con los filtros con los que haya hecho la busqueda) que deben ser mostrados y los muestra
	private void refreshItemsToBeShown( boolean retrieveFromCache )
	{
		session.getItemsToBeShown( retrieveFromCache, this, BuyitApplication.getInstance().getLocationProvider().getProvinceCode(), new RequestListItemsCallback()
		{
			//	Cuando obtiene todos los items que deben ser mostrados, ya sean resultados de la busqueda o los items por defecto
			@Override
			public void done( ErrorHandler.RequestStatus requestStatus, List items, String errorMessage )
			{
				if ( !ErrorHandler.isError( requestStatus ) )
				{
					itemsToShow = Utils.copyList( items, true );

					//	Si ya estaba creado el adaptador
					if ( itemsAdapter != null )
					{
						// The adapter is created on the first successful response only; later
						// responses hand it the new list.
						itemsAdapter.notifyDataSetChanged( itemsToShow );
					}
					else
					//	Sino, lo creamos
					{
						//	Pasamos el objeto this como parámetro en el constructor del adaptador para que para que pueda implementar
						//	la interfaz OnItemFavoriteChangeListener
						itemsAdapter = new ItemsAdapter( ShowFavoritesListFragment.this, ShowFavoritesListFragment.this, getActivity(), itemsToShow );
						offers_catalogs_grid_view.setAdapter( itemsAdapter );
					}

					if ( itemsToShow.size() == 0 )
					{
						offers_catalogs_grid_view.setVisibility( View.GONE );
						offersCatalogsEmptyContentContainer.setVisibility( View.VISIBLE );
					}
					else
					{
						offers_catalogs_grid_view.setVisibility( View.VISIBLE );
						offersCatalogsEmptyContentContainer.setVisibility( View.GONE );
					}
				}
				else
				{
					Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_LONG ).show();
				}
			}
		} );
	}

	//	Éste método hace una petición de más productos favoritos al servicio web
	private void searchFavoriteProducts()
	{
		//	Cojo los siguientes (si es la 1ª vez, cojo los 1º)
		session.getUserFavoriteProducts( ShowFavoritesListFragment.this, page + 1, new RequestListProductsCallback()
		{
			@Override
			public void done( ErrorHandler.RequestStatus requestStatus, List<Product> products, String errorMessage, int page, boolean nextPage )
			{
				if ( !ErrorHandler.isError( requestStatus ) )
				{
					// page and nextPage come from the response, not a local count. A false
					// nextPage stops the scroll listener from asking again.
					ShowFavoritesListFragment.this.page = page;
					ShowFavoritesListFragment.this.nextPage = nextPage;

					//	Los añado a la lista de productos mostrados
					if ( products != null && products.size() > 0 )
					{
						for ( int i = 0; i < products.size(); i++ )
						{
							productsToShow.add( products.get( i ) );
						}
					}

					//	Si hay items los muestro, sino... muestro el contenedor vacío
					if ( productsToShow != null && productsToShow.size() > 0 )
					{
						products_grid_view.setVisibility( View.VISIBLE );
						productsEmptyContentContainer.setVisibility( View.GONE );
						productsAdapter.notifyDataSetChanged( productsToShow );
					}
					else
					{
						products_grid_view.setVisibility( View.GONE );
						productsEmptyContentContainer.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					//	Si la pantalla principal esta añadida muestro el error, sino no
					if ( isAdded() )
					{
						Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_LONG ).show();
					}
				}

				// Runs on both success and error, so the footer is hidden and loading can resume
				// either way.
				products_grid_view.removeFooterView( footerView );
				isLoading = false;
			}
		} );
	}

	@Override
	public void setItemAsFavorite( final Item item )
	{
		session.setItemAsFavorite( item, new RequestStringCallback()
		{
			@Override
			public void done( ErrorHandler.RequestStatus requestStatus, String stringObtained )
			{
				// The answer can come after the fragment has left its activity: nothing to show then.
				if ( !isAdded() )
				{
					return;
				}
				if ( !ErrorHandler.isError( requestStatus ) )
				{
					//	Solo se refrescan las ofertas y catálogos, no los productos
					if ( !( item instanceof Product ) )
					{
						refreshItemsToBeShown( true );
					}
				}
				else
				{
					Toast.makeText( getActivity(), stringObtained, Toast.LENGTH_LONG ).show();
				}
			}
		} );
		BuyitTracker.getInstance().trackFavorite( this.getActivity(), item );
	}

	@Override
	public void showShareDialog( final Item item )
	{
		if ( item instanceof Offer )
		{
			session.getOfferDetails( item.getId(), BuyitApplication.getInstance().getUserLocation(), new RequestOfferDetailsCallback()
			{
				@Override
				public void done( ErrorHandler.RequestStatus requestStatus, Offer offer, String errorMessage )
				{
					// The answer can come after the fragment has left its activity: nothing to show then.
					if ( !isAdded() )
					{
						return;
					}
					if ( !ErrorHandler.isError( requestStatus ) )
					{
						// The dialog opens only when details load and the brand name is non-empty;
						// otherwise nothing is shown. The dialog receives the original item, not
						// the fetched offer.
						if ( offer != null && offer.getBrandName() != null && !"".equals( offer.getBrandName() ) )
						{
							ShareItemDialogFragment dialog = new ShareItemDialogFragment();

							Bundle args = new Bundle();
							args.putSerializable( "ITEM", item );
							dialog.setArguments( args );

							dialog.show( getActivity().getSupportFragmentManager(), "share" );
						}
					}
					else
					{
						Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_LONG ).show();
					}
				}
			} );
		}
		else
		{
			// Items that are neither Offer nor Catalog open no dialog.
			if ( item instanceof Catalog )
			{
				session.getCatalogDetails( item.getId(), new RequestCatalogDetailsCallback()
				{
					@Override
					public void done( ErrorHandler.RequestStatus requestStatus, Catalog catalog, String errorMessage )
					{
						if ( !isAdded() )
						{
							return;
						}
						if ( !ErrorHandler.isError( requestStatus ) )
						{
							if ( catalog != null && catalog.getBrandName() != null && !"".equals( catalog.getBrandName() ) )
							{
								ShareItemDialogFragment dialog = new ShareItemDialogFragment();

								Bundle args = new Bundle();
								args.putSerializable( "ITEM", item );
								dialog.setArguments( args );

								dialog.show( getActivity().getSupportFragmentManager(), "share" );
							}
						}
						else
						{
							Toast.makeText( getActivity(), errorMessage, Toast.LENGTH_LONG ).show();
						}
					}
				} );
			}
		}
	}

	//	Acciones para trackear el tiempo de residencia
	@Override
	public void onStart()
	{
		super.onStart();
		startTime();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// A cancelled Timer cannot be reused, so startTime creates a new one on every onStart.
		timer.cancel();
		// listTime is only reset in onCreate, so the value keeps growing across stops.
		BuyitTracker.getInstance().sendEvent( "Analytics", "tiempo de residencia en el listado", "tiempo:" + listTime, 0L );
	}

	private void startTime()
	{
		timer.cancel();
		timer = new Timer();
		// First tick one second after onStart, then once a second while the list is started.
		timer.schedule( new TimerTask()
		{
			@Override
			public void run()
			{
				listTime = listTime + 1;
			}
		}, 1000, 1000 );
	}

	@Override
	public void onResume()
	{

		super.onResume();
	}

	@Override
	public void setUserVisibleHint( boolean isVisibleToUser )
	{
		super.setUserVisibleHint( isVisibleToUser );
		if ( isVisibleToUser )
		{
			//	Si ha habido algún cambio desde la última sesión entonces actualizo todo de nuevo
			if ( session != null && session.isModifiedFavorites() )
			{
				session.setModifiedFavorites( false );
				refreshItemsToBeShown( true );
			}
			
			//	Trackeamos
			BuyitTracker.getInstance().sendTagLocalytics( "Favorites" );
		}
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public void update( Observable observable, Object data )
	{
		//	Un producto ha cambiado su estado de favorito
		if ( data instanceof Product )
		{
			Product modifiedProduct = (Product) data;
			
			//	Si lo ha quitado de favoritos lo elimino de la lista que muestro
			if ( !modifiedProduct.isFavorite() )
			{
				for ( int i = 0; i < productsToShow.size(); i++ )
				{
					Product product = productsToShow.get( i );
					if ( product.getId() == modifiedProduct.getId() )
					{
						productsToShow.remove( i );
						break;
					}
				}
			}
			else
			{
				//	Si lo ha añadido a favoritos lo añado a la lista que mostraba
				productsToShow.add( 0, modifiedProduct );
			}
			productsAdapter.notifyDataSetChanged( productsToShow );
			
			if ( productsToShow != null && productsToShow.size() > 0 )
			{
				products_grid_view.setVisibility( View.VISIBLE );
				productsEmptyContentContainer.setVisibility( View.GONE );
			}
			else
			{
				products_grid_view.setVisibility( View.GONE );
				productsEmptyContentContainer.setVisibility( View.VISIBLE );
			}
		}
		else
		//	Sino, refresco las ofertas y catálogos
		{
			// Any notification that is not a Product reloads offers and catalogs.
			refreshItemsToBeShown( true );
			// A new gender asks again for the favourite products, in that gender, from the first page.
			if ( "gender".equals( data ) )
			{
				page = 0;
				productsToShow.clear();
				searchFavoriteProducts();
			}
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if ( session != null )
		{
			// Stops session notifications from reaching this fragment once it is detached.
			session.deleteObserver( this );
		}
	}
}
