/*
 * Renders stores as list rows showing name, formatted distance, address and a row of text tags.
 * Each holder is bound to its row widgets through ButterKnife, and bindView rebuilds the tags on
 * every bind. Feature codes are turned into tags first, then service-type codes, until MAX_TAGS
 * tags are shown. Codes without a mapping produce no tag.
 */
package com.welromex.repair.activity.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welromex.repair.R;
import com.welromex.repair.common.BaseAdapter;
import com.welromex.repair.payload.Store;

import java.util.Locale;

public class SupremeStoresAdapter extends BaseAdapter<Store, SupremeStoresAdapter.ViewHolder> {
    /**
     * This cap covers feature and service-type tags together, not each kind separately.
     */
    public static final int MAX_TAGS = 4;
    private LayoutInflater layoutInflater;

    public SupremeStoresAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_supreme_stores, parent, false));
    }

    class ViewHolder extends BaseAdapter.ViewHolder<Store> {

        @BindView(R.id.name)
        TextView nameView;

        @BindView(R.id.distance)
        TextView distanceView;

        @BindView(R.id.tags)
        LinearLayout tagsLayout;

        @BindView(R.id.address)
        TextView addressView;

        /**
         * Each holder keeps its own inflater, taken from the row's context, for building tag
         * views.
         */
        private LayoutInflater layoutInflater;

        public ViewHolder(View itemView) {
            super(itemView);
            this.layoutInflater = LayoutInflater.from(itemView.getContext());
            // This fills the @BindView fields, so they are null until this line runs.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bindView(Store item) {
            nameView.setText(item.getName());
            distanceView.setText(getFormatDistance(item.getDistance()));
            addressView.setText(item.getAddress());
            // Holders are recycled, so tags left from the previous store must be removed before
            // new ones are added.
            tagsLayout.removeAllViews();
            String feature = item.getFeature();
            // Codes are comma-separated, and an empty string splits into one empty code that maps
            // to no tag; for "121101,999,121102", only the first and third codes yield tags.
            String[] featureCodes = feature.split(",");
            if (featureCodes.length > 0) {
                for (String featureCode : featureCodes) {
                    TextView featureLabel = createFeatureLabel(featureCode);
                    // The label is created before the cap is checked, so once four tags exist,
                    // later labels are built and then discarded.
                    if (featureLabel != null && tagsLayout.getChildCount() < MAX_TAGS) {
                        tagsLayout.addView(featureLabel);
                    }
                }
            }

            // Service-type tags take only the room the features left, so three feature tags plus
            // "101104,101103" show just the first service type.
            String serviceType = item.getServiceType();
            String[] serviceTypeCodes = serviceType.split(",");
            if (serviceTypeCodes.length > 0 && tagsLayout.getChildCount() < MAX_TAGS) {
                for (String serviceTypeCode : serviceTypeCodes) {
                    TextView serviceTypeLabel = createServiceTypeLabel(serviceTypeCode);
                    if (serviceTypeLabel != null && tagsLayout.getChildCount() < MAX_TAGS) {
                        tagsLayout.addView(serviceTypeLabel);
                    }
                }
            }

        }

        /**
         * A value of 1 or more prints with two decimals and a km suffix, and a smaller value is
         * multiplied by 1000 and rounded to a whole m; for example, 1.234 gives "1.23km" and
         * 0.4567 gives "457m". Locale.US keeps the decimal point fixed.
         */
        private String getFormatDistance(double distance) {
            if (distance >= 1) {
                return String.format(Locale.US, "%.2fkm", distance);
            } else {
                return String.format(Locale.US, "%.0fm", distance * 1000);
            }
        }

        /**
         * It returns null for an unmapped code so that the caller skips it. The label is inflated
         * against tagsLayout without attaching, so it gets that parent's layout parameters.
         */
        private TextView createFeatureLabel(String featureCode) {
            String feature = getFeature(featureCode);
            if (!TextUtils.isEmpty(feature)) {
                TextView view = (TextView) layoutInflater.inflate(R.layout.item_feature, tagsLayout, false);
                view.setText(feature);
                return view;
            }
            return null;
        }

        /**
         * Works like createFeatureLabel but uses the item_service_type layout and the service-type
         * mapping.
         */
        private TextView createServiceTypeLabel(String serviceTypeCode) {
            String serviceType = getServiceType(serviceTypeCode);
            if (!TextUtils.isEmpty(serviceType)) {
                TextView view = (TextView) layoutInflater.inflate(R.layout.item_service_type, tagsLayout, false);
                view.setText(serviceType);
                return view;
            }
            return null;
        }

        /**
         * Maps eight fixed feature codes to display labels; any other code, including null,
         * returns the empty string.
         */
        private String getFeature(String code) {
			/*
			121101 旗舰店
			121102 直营
			121103 专营
			121104 授权
			121105 配送站
			121106 技术中心
			121107 形象店
			121100 概念店
		 */
            if ("121101".equals(code)) {
                return "旗舰店";
            } else if ("121102".equals(code)) {
                return "直营";
            } else if ("121103".equals(code)) {
                return "专营";
            } else if ("121104".equals(code)) {
                return "授权";
            } else if ("121105".equals(code)) {
                return "配送站";
            } else if ("121106".equals(code)) {
                return "技术中心";
            } else if ("121107".equals(code)) {
                return "形象店";
            } else if ("121100".equals(code)) {
                return "概念店";
            }
            return "";
        }

        /**
         * Only three service-type codes are recognized here; anything else returns the empty
         * string, which createServiceTypeLabel treats as no tag.
         */
        private String getServiceType(String code) {
			/*
			101104                               上门维修
			101103                               到店维修
			101114                               预约维修
			 */
            if ("101104".equals(code)) {
                return "上门维修";
            } else if ("101103".equals(code)) {
                return "到店维修";
            } else if ("101114".equals(code)) {
                return "预约维修";
            }
            return "";
        }
    }
}
