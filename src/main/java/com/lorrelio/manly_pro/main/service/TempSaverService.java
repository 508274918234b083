/*
 * Runs a WaaaaSavService save task for a list of texture bitmaps and a list of filter materials,
 * and supplies the task's notification text and icons. start packs both lists into the caller's
 * params Bundle as serializable extras under "textureprovider" and "filterprovider", then hands
 * the Bundle to WaaaaSavService.startTask. createSource and createParams read the same two keys
 * back to build the frame source and the filter provider, so the key strings must match in all
 * three places.
 */
package com.lorrelio.manly_pro.main.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.beltevo.slamtexture.render.FilterProvider;
import cn.beltevo.slamtexture.render.FrameBitmapSource;
import cn.beltevo.slamtexture.waaaaahhh.service.WaaaaSavService;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterCache;
import com.lorrelio.manly_pro.utils.bmpprovider.TextureBmpEntity;
import com.lorrelio.manly_pro.utils.bmpprovider.TextureBmpProvider;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;

import java.util.ArrayList;

public class TempSaverService extends WaaaaSavService {

    public static void start( Context context, String fileName, ArrayList<TextureBmpEntity> provider, ArrayList<FilterMaterialsInfoEntity> providerFilter, Bundle params, String musicPath ) {
        // Writes into the caller's Bundle, so params must not be null, and any entries it already
        // holds travel with the task.
        params.putSerializable( "textureprovider", provider );
        params.putSerializable( "filterprovider", providerFilter );

        WaaaaSavService.startTask( context, fileName, TempSaverService.class, params, musicPath );
    }

    @Override
    public FilterProvider createParams( Bundle params ) {

        // Unchecked cast that returns whatever list start stored; Bundle.getSerializable gives
        // null if the key is absent.
        ArrayList<FilterMaterialsInfoEntity> provider = ( ArrayList<FilterMaterialsInfoEntity> ) params.getSerializable( "filterprovider" );

        FilterCache filterCache = new FilterCache();
        filterCache.setMaterials( provider );
        return filterCache;
    }

    @Override
    public Bitmap getLargeIcon() {
        return ResUtil.getBitmap( R.mipmap.manly_logo  );
    }

    @Override
    public FrameBitmapSource createSource( Bundle params ) {

        ArrayList<TextureBmpEntity> bmpsProvider = ( ArrayList<TextureBmpEntity> ) params.getSerializable( "textureprovider" );

        return new TextureBmpProvider( bmpsProvider ) {
            @Override
            public Bitmap loadFrame( int fid ) {
                // Frame ids 222 and 111 get fixed drawables; every other id falls through to
                // TextureBmpProvider's own lookup.
                if ( fid == 222 ) {
                    return ResUtil.getBitmap( R.drawable.jc );
                } else if( fid == 111 ){
                    return ResUtil.getBitmap( R.drawable.lg );
                }
                return super.loadFrame( fid );
            }
        };
    }

    @Override
    public String getContentTitle( ) {
        return ResUtil.getString( R.string.ag );
    }

    @Override
    public String getContentText( ) {
        return ResUtil.getString( R.string.ag );
    }

    @Override
    public int getSmallIconRes() {
        return R.drawable.oy ;
    }
}
