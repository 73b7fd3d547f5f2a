package info.myapp.allemailaccess.adapter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.appvestor.adssdk.ads.manager.AdManager
import com.appvestor.adssdk.ads.model.ads.AdMobBannerAdModel
import com.appvestor.adssdk.ads.model.ads.AdMobNativeAdModel
import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.ApplovinBannerAdModel
import com.appvestor.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.appvestor.adssdk.ads.model.ads.GamBannerAdModel
import com.appvestor.adssdk.ads.model.ads.GamNativeAdModel
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.adapter.emailprovider.AdItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

/**
 * Shows `items` with an AdItem placeholder inserted every `itemsPerAd` positions. `originalItems`
 * keeps the unfiltered data with no placeholders.
 */
abstract class BaseAdAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val itemsPerAd: Int
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val DATA_VIEW_TYPE = 0
        const val AD_VIEW_TYPE = 1
    }

    /**
     * Manejador del adManager que gestionará los anuncios
     */
    private var adManager: AdManager? = null

    var showAds = true

    /**
     * Lista de anucios cargados
     */
    private var loadedAds: MutableList<AdModel> = mutableListOf()

    /**
     * Lista de items filtrados, estos items son los que se muestran en la lista
     */
    var items: MutableList<ListItem> = mutableListOf()

    /**
     * Lista de items original, estos items no tienen filtro de búsqueda
     */
    var originalItems: MutableList<ListItem> = mutableListOf()

    init {
        AllEmailAccessApplication.getInstance()?.withAdManager {
            adManager = it

            // Each emission fills only the first placeholder still holding NoAdAvailable. Any
            // others wait for later emissions.
            it.adList.observe(lifecycleOwner) { adList ->
                if (this.hasLoadingAds() && adList.isNotEmpty()) {
                    items.find { data -> data is AdItem && data.ad is NoAdAvailable }?.let { adItem ->
                        adItem as AdItem
                        adItem.ad = this.fetchAd(adItem)
                        // `position` is the list index stored when the placeholder was inserted.
                        notifyItemChanged(adItem.position)
                    }
                }
            }
        }
    }

    /**
     * Función para añadir los anuncios a los providers
     */
    private fun addAdsToItems() {
        // Fewer than three items, including an empty list, get a single ad on top. An empty input
        // therefore shows one AdItem.
        if (items.size < 3) {
            items.add(0, AdItem(null, 0))
        } else {
            var indexContAd = 0

            // `itemsPerAd` must be positive, because at zero the loop never ends. With 4 and six
            // items, ads land at 0 and 4: Ad a b c Ad d e f. Each insert grows `size`, so the loop
            // stops at 8.
            while (indexContAd < items.size) {
                items.add(indexContAd, AdItem(null, indexContAd))
                indexContAd += this.itemsPerAd
            }
        }
    }

    /**
     * Always writes the result into `item.ad` as well as returning it. A null manager or ad yields
     * NoAdAvailable, which keeps `hasLoadingAds` true so the observer retries.
     */
    internal fun fetchAd(item: AdItem): AdModel {
        val ad = adManager?.nativeAd

        if (ad == null) {
            return NoAdAvailable("AdModel is null", System.currentTimeMillis()).also {
                item.ad = it
            }
        }

        when(ad) {
            is AdMobNativeAdModel -> {
                // Every ad is recorded, banners too. This list is what `destroyAdapter` destroys
                // and what `getAdModel` indexes by slot, so each slot keeps its own ad.
                this.loadedAds.add(ad)
                item.ad = ad
            }
            is AdMobBannerAdModel -> { this.loadedAds.add(ad); item.ad = ad }
            is ApplovinNativeAdModel -> {
                this.loadedAds.add(ad)
                item.ad = ad
            }
            is ApplovinBannerAdModel -> { this.loadedAds.add(ad); item.ad = ad }
            is GamNativeAdModel -> {
                this.loadedAds.add(ad)
                item.ad = ad
            }
            is GamBannerAdModel -> { this.loadedAds.add(ad); item.ad = ad }
            is NoAdAvailable -> item.ad = ad
            else -> item.ad = ad
        }

        return ad
    }

    /**
     * Funcion para saber si quedan anuncios que cargar
     * @return Boolean
     */
    internal fun hasLoadingAds() = items.any { it is AdItem && it.ad is NoAdAvailable }


    /**
     * Función para destruir el adapter, las vistas de anuncios y los anuncios cargados.
     */
    fun destroyAdapter() {
        this.loadedAds.forEach { ad ->
            adManager?.destroyAd(ad)
        }

        this.loadedAds.clear()
        this.items.clear()
    }

    /**
     * Funcion para deshabilitar los anuncios, elimina todos los anuncios de la lista de datos
     */
    fun disableAds() {
        // With `showAds` false, later `setTempData` calls stop inserting placeholders.
        this.showAds = false
        val providerList = items
            .filterNot { it is AdItem }
            .toMutableList()

        this.items.clear()
        this.items.addAll(providerList)
        notifyDataSetChanged()
    }

    /**
     * Función para obtener el anuncio de un AdItem
     * @param position la posición dentro de la lista de items total
     * @return [AdModel] anuncio cargado, o anuncio creado si se produce alguna excepción
     */
    fun getAdModel(position: Int): AdModel {
        // `position` must hold an AdItem, because this cast is outside the try.
        val item = items[position] as AdItem

        return try {
            val adItems =  items.filterIsInstance<AdItem>().toMutableList()
            // The item's rank among AdItems picks the recorded ad. An out-of-range rank falls back
            // to `fetchAd`, which may record another ad.
            val index = adItems.indexOf(item)
            loadedAds[index]
        } catch (e: Exception) {
            this.fetchAd(item)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is AdItem) AD_VIEW_TYPE else DATA_VIEW_TYPE
    }

    /**
     * Función para establecer los datos en el adapter
     * @param data [List] con [ListItem]
     */
    fun setData(data: List<ListItem>) {
        // Search filters from `originalItems`, so it must be replaced here before the visible list
        // is rebuilt.
        this.originalItems.clear()
        this.originalItems.addAll(data)
        this.setTempData(data)
    }

    fun setTempData(data: List<ListItem>) {
        this.items.clear()
        this.items.addAll(data)

        if(showAds) {
            this.addAdsToItems()
        }

        notifyDataSetChanged()
    }
}
