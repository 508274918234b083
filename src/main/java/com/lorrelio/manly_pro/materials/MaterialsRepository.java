/*
 * Loads and caches the bundled material catalogs for abs, beard, hair and chest. Each getter
 * checks its static list and, when the list is null or empty, fills it through loadMaterials.
 * loadMaterials parses assets/<type>/config.json with Gson and rewrites every entry's three image
 * paths into android_asset URLs. The lists are static and returned directly, so all callers share,
 * and can change, the same cached list.
 */
package com.lorrelio.manly_pro.materials;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MaterialsRepository {
    private static MaterialsRepository instance = new MaterialsRepository();
    public static List<MaterialsInfoEntity> absMaterials;
    public static List<MaterialsInfoEntity> beardMaterials;
    public static List<MaterialsInfoEntity> hairMaterials;
    public static List<MaterialsInfoEntity> chestMaterials;

    private MaterialsRepository() {

    }

    public static MaterialsRepository getInstance() {
        if (instance == null) {
            instance = new MaterialsRepository();
        }

        return instance;
    }

    public List<MaterialsInfoEntity> getAbsMaterials() {
        // An empty list counts as not loaded, so a catalog that failed to load or has no entries
        // is read from assets again on every call.
        if (absMaterials == null || absMaterials.size() <= 0) {
            absMaterials = new ArrayList<>();
            absMaterials.addAll(loadMaterials(ManlyApplication.getAppContext(), "abs"));
        }

        return absMaterials;
    }

    public List<MaterialsInfoEntity> getBeardMaterials() {
        if (beardMaterials == null || beardMaterials.size() <= 0) {
            beardMaterials = new ArrayList<>();
            beardMaterials.addAll(loadMaterials(ManlyApplication.getAppContext(), "beard"));
        }

        return beardMaterials;
    }


    public List<MaterialsInfoEntity> getChestMaterials() {
        if (chestMaterials == null || chestMaterials.size() <= 0) {
            chestMaterials = new ArrayList<>();
            chestMaterials.addAll(loadMaterials(ManlyApplication.getAppContext(), "chest"));
        }
        return chestMaterials;
    }


    public List<MaterialsInfoEntity> getHairMaterials() {
        if (hairMaterials == null || hairMaterials.size() <= 0) {
            hairMaterials = new ArrayList<>();
            hairMaterials.addAll(loadMaterials(ManlyApplication.getAppContext(), "hair"));
        }
        return hairMaterials;
    }

    /**
     * Returns an empty list for an empty type or a null context. Parse and I/O errors are printed,
     * and whatever was collected up to that point is returned.
     */
    private List<MaterialsInfoEntity> loadMaterials(Context context, String type) {
        List<MaterialsInfoEntity> retArr = new ArrayList<>();

        if (TextUtils.isEmpty(type)) return retArr;
        if (context == null) return retArr;

        try {
            // TypeToken keeps the generic List type, so Gson builds MaterialsInfoEntity elements
            // rather than plain maps.
            Type itemType = new TypeToken<List<MaterialsInfoEntity>>() {
            }.getType();
            List<MaterialsInfoEntity> result;
            // try-with-resources closes the reader and the stream even when Gson throws.
            try (InputStream in = context.getAssets().open(type + "/config.json");
                 JsonReader jsonReader = new JsonReader(new InputStreamReader(in))) {
                result = new Gson().fromJson(jsonReader, itemType);
            }
            if (result != null) {
                for (int i = 0; i < result.size(); ++i) {
                    result.get(i).originalUrl = "file:///android_asset/" + type + "/" + result.get(i).originalUrl;
                    result.get(i).thumbnailUrl = "file:///android_asset/" + type + "/" + result.get(i).thumbnailUrl;
                    result.get(i).thumbnailSmallUrl = "file:///android_asset/" + type + "/" + result.get(i).thumbnailSmallUrl;

                    retArr.add(result.get(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retArr;
    }
}
