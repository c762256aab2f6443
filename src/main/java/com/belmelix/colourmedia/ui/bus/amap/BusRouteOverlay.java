/*
 * Draws one AMap bus route result on a map. drawRoute walks the path's steps in order. For each
 * step it first draws short textured connectors wherever that step ends away from where the next
 * begins, then draws the step itself as a walk, bus, railway or taxi polyline with its markers.
 * Walk and connector segments use an image texture, bus lines use a generated arrow texture in the
 * default or subway color, and railway and taxi legs use plain colored lines. lastWalkPoint is
 * state shared between drawWalk and drawRoute, and the start, end and map fields set by the
 * constructor must be in place before drawRoute runs.
 */
package com.belmelix.colourmedia.ui.bus.amap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.Doorway;
import com.amap.api.services.route.RailwayStationItem;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteRailwayItem;
import com.amap.api.services.route.TaxiItem;
import com.amap.api.services.route.WalkStep;
import com.belmelix.colourmedia.common.bus.SystemUtils;
import com.belmelix.common.utils.AppContext;
import com.belmelix.common.utils.UiUtils;
import com.ixberix.colourmedia.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BusRouteOverlay extends BaseRouteOverlay {

    /**
     * The transit plan whose steps drawRoute renders; one step may carry a walk, a bus line, a
     * railway and a taxi part, and each part is checked separately.
     */
    private BusPath busPath;
    /**
     * Last point of the most recent walk polyline drawn by drawWalk; it stays null until a walk
     * has been drawn, and it starts the closing line for a step with no walk, bus, railway or taxi
     * part.
     */
    private LatLng lastWalkPoint;

    /**
     * Converts the service-side start and end points to map LatLng once, so later closing lines to
     * endPoint need no conversion, and assigns the inherited map field that the add helpers draw
     * on.
     */
    public BusRouteOverlay(Context context, AMap amap, BusPath path, LatLonPoint startPoint, LatLonPoint endPoint) {
        super(context);
        this.busPath = path;
        this.startPoint = MapHelper.toLatLng(startPoint);
        this.endPoint = MapHelper.toLatLng(endPoint);
        this.aMap = amap;
    }

    /**
     * Connectors are added before each step's own polylines. The index i decides both whether a
     * next step exists for a connector and whether this is the final step that needs a closing
     * line to endPoint.
     */
    public void drawRoute() {
        try {
            List<BusStep> busSteps = this.busPath.getSteps();
            RouteBusLineItem busLineItem;
            // False until the first bus line is marked, so the first bus line gets the bus icon
            // and every later one gets the transfer icon.
            boolean isTransfer = false;

            for (int i = 0; i < busSteps.size(); i++) {
                BusStep currentStep = busSteps.get(i);
                // Connectors look one step ahead, so the final step only draws itself and its
                // closing line.
                if (i < busSteps.size() - 1) {
                    BusStep nextStep = busSteps.get(i + 1);
                    // A walk followed by a bus within the same step: joins the end of the walk to
                    // the first point of the bus polyline.
                    if (currentStep.getWalk() != null && currentStep.getWalk().getSteps().size() > 0 && currentStep.getBusLine() != null) {
                        this.connectWalkToBus(currentStep);
                    }
                    if (currentStep.getBusLine() != null && nextStep.getWalk() != null && nextStep.getWalk().getSteps().size() > 0) {
                        this.connectBusToWalk(currentStep, nextStep);
                    }
                    // For consecutive bus steps with no walk between them, two connector checks
                    // run in turn; connectBusLinesIfApart and connectBusLinesWithGap each decide
                    // differently whether to draw.
                    if (currentStep.getBusLine() != null && nextStep.getWalk() == null && nextStep.getBusLine() != null) {
                        this.connectBusLinesIfApart(currentStep, nextStep);
                    }
                    if (currentStep.getBusLine() != null && nextStep.getWalk() == null && nextStep.getBusLine() != null) {
                        this.connectBusLinesWithGap(currentStep, nextStep);
                    }
                    if (currentStep.getBusLine() != null && nextStep.getRailway() != null) {
                        this.connectBusToRailway(currentStep, nextStep);
                    }
                    if (nextStep.getWalk() != null && nextStep.getWalk().getSteps().size() > 0 && currentStep.getRailway() != null) {
                        this.connectRailwayToWalk(currentStep, nextStep);
                    }
                    if (nextStep.getRailway() != null && currentStep.getRailway() != null) {
                        this.connectRailwayToRailway(currentStep, nextStep);
                    }
                    if (currentStep.getRailway() != null && nextStep.getTaxi() != null) {
                        this.connectRailwayToTaxi(currentStep, nextStep);
                    }
                }
                // A walk with at least one walk step is drawn; only the final step's walk receives
                // its walk marker.
                if (currentStep.getWalk() != null && currentStep.getWalk().getSteps().size() > 0) {
                    if (i == busSteps.size() - 1) {
                        this.drawWalk(currentStep, true);
                    } else {
                        this.drawWalk(currentStep, false);
                    }
                } else if (currentStep.getBusLine() == null && currentStep.getRailway() == null && currentStep.getTaxi() == null) {
                    this.drawTexturedLine(this.lastWalkPoint, this.endPoint);
                }

                if (currentStep.getBusLine() != null) {
                    busLineItem = currentStep.getBusLine();
                    this.drawBusLine(busLineItem);
                    // isTransfer is read before it is set, so this call sees false for the first
                    // bus line only.
                    this.addBusMarker(busLineItem, isTransfer);
                    if (!isTransfer) {
                        isTransfer = true;
                    }

                    // When a bus or railway leg is the final step, a textured line closes the gap
                    // from its last point to the route end point.
                    if (i == busSteps.size() - 1) {
                        this.drawTexturedLine(MapHelper.toLatLng(this.busEndPoint(currentStep)), this.endPoint);
                    }
                }

                if (currentStep.getRailway() != null) {
                    this.drawRailway(currentStep.getRailway());
                    this.addRailwayMarkers(currentStep.getRailway());
                    if (i == busSteps.size() - 1) {
                        this.drawTexturedLine(MapHelper.toLatLng(currentStep.getRailway().getArrivalstop().getLocation()), this.endPoint);
                    }
                }

                if (currentStep.getTaxi() != null) {
                    this.drawTaxi(currentStep.getTaxi());
                    this.addTaxiMarker(currentStep.getTaxi());
                }
            }

            // zoomToSpan is reached only if every step drew without throwing.
            this.zoomToSpan();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the railway arrival stop to the taxi origin, skipping the line when the two points are
     * equal.
     */
    private void connectRailwayToTaxi(BusStep currentStep, BusStep nextStep) {
        LatLonPoint start = currentStep.getRailway().getArrivalstop().getLocation();
        LatLonPoint end = nextStep.getTaxi().getOrigin();
        if (!start.equals(end)) {
            this.drawSegment(start, end);
        }

    }

    /**
     * Railway-to-railway transfer: joins the arrival stop of one railway to the departure stop of
     * the next.
     */
    private void connectRailwayToRailway(BusStep currentStep, BusStep nextStep) {
        LatLonPoint start = currentStep.getRailway().getArrivalstop().getLocation();
        LatLonPoint end = nextStep.getRailway().getDeparturestop().getLocation();
        if (!start.equals(end)) {
            this.drawSegment(start, end);
        }

    }

    private void connectBusToRailway(BusStep currentStep, BusStep nextStep) {
        LatLonPoint start = this.busEndPoint(currentStep);
        LatLonPoint end = nextStep.getRailway().getDeparturestop().getLocation();
        if (!start.equals(end)) {
            this.drawSegment(start, end);
        }

    }

    private void connectRailwayToWalk(BusStep currentStep, BusStep nextStep) {
        LatLonPoint start = currentStep.getRailway().getArrivalstop().getLocation();
        LatLonPoint walkStart = this.firstWalkPoint(nextStep);
        if (!start.equals(walkStart)) {
            this.drawSegment(start, walkStart);
        }

    }

    /**
     * The points run departure stop, every via stop, then arrival stop, so the line is made of
     * straight segments between station locations.
     */
    private void drawRailway(RouteRailwayItem railway) {
        List<LatLng> points = new ArrayList<>();
        List<RailwayStationItem> stops = new ArrayList<>();
        stops.add(railway.getDeparturestop());
        stops.addAll(railway.getViastops());
        stops.add(railway.getArrivalstop());

        for (int i = 0; i < stops.size(); ++i) {
            points.add(MapHelper.toLatLng(stops.get(i).getLocation()));
        }

        this.drawColoredPath(points);
    }

    /**
     * A straight two-point line from the taxi origin to its destination in the overlay's line
     * color and width.
     */
    private void drawTaxi(TaxiItem taxi) {
        PolylineOptions polylineOptions = new PolylineOptions().width(this.getLineWidth()).color(this.getLineColor());
        polylineOptions.add(MapHelper.toLatLng(taxi.getOrigin()));
        polylineOptions.add(MapHelper.toLatLng(taxi.getDestination()));
        this.addPolyline(polylineOptions);
    }

    /**
     * Draws each walk step's polyline textured and bridges any gap between one walk step's end and
     * the next one's start; lastWalkPoint ends as the last point of the final walk step, and an
     * empty polyline throws.
     */
    private void drawWalk(BusStep busStep, boolean isLastWalk) {
        RouteBusWalkItem walkItem = busStep.getWalk();
        List<WalkStep> walkSteps = walkItem.getSteps();

        for (int i = 0; i < walkSteps.size(); ++i) {
            WalkStep walkStep = walkSteps.get(i);
            // The marker goes at the first point of the first walk step, titled with its road and
            // described by the walk's total distance.
            if (i == 0) {
                LatLng first = MapHelper.toLatLng(walkStep.getPolyline().get(0));
                String name = walkStep.getRoad();
                String desc = this.walkDistanceText(walkSteps);
                if (isLastWalk) {
                    this.addWalkMarker(first, name, desc);
                }
            }

            List<LatLng> latLngList = MapHelper.toLatLngList(walkStep.getPolyline());
            this.lastWalkPoint = latLngList.get(latLngList.size() - 1);
            drawTexturedPath(latLngList);
            if (i < walkSteps.size() - 1) {
                LatLng end = latLngList.get(latLngList.size() - 1);
                LatLng start = MapHelper.toLatLng(walkSteps.get(i + 1).getPolyline().get(0));
                if (!end.equals(start)) {
                    this.drawTexturedLine(end, start);
                }
            }
        }

    }

    /**
     * Subway lines (type text containing 地铁) get a color looked up from their trimmed line name;
     * every other type passes 0, which drawPolyline replaces with the default color.
     */
    private void drawBusLine(RouteBusLineItem busLineItem) {
        String busLineType = busLineItem.getBusLineType();
        int lineColor = 0;
        if (busLineType.contains("地铁")) {
            lineColor = BusPathRenderer.getSubwayColor(BusPathRenderer.getSubwayLineName(BusPathRenderer.trimLineName(busLineItem.getBusLineName())));
        }

        this.drawPolyline(busLineItem.getPolyline(), lineColor);
    }

    /**
     * Does nothing for an empty point list.
     */
    private void drawPolyline(List<LatLonPoint> points, int color) {
        if (points.size() >= 1) {
            if (color == 0) {
                // default line color
                color = BusPathRenderer.DEFAULT_LINE_COLOR;
            }
            // Builds a texture bitmap at twice the arrow resource's size, with a 60-pixel-wide
            // band of the line color down the middle and a white upward chevron on it. For
            // example, a 64x64 arrow gives a 128x128 texture with the band from x 34 to 94 and the
            // chevron apex at (64, 54).
            if(color!=0){
                // draw a texture in the line color with a white arrow on it
                BitmapFactory.Options opts=new BitmapFactory.Options();
                opts.inMutable=true;
                // The raw arrow image only supplies the texture's dimensions and bitmap config;
                // its pixels are not drawn into the texture.
                InputStream arrowStream=context.getResources().openRawResource(R.raw.arrow_texture);
                Bitmap arrow=BitmapFactory.decodeStream(arrowStream);
                try{
                    // A failure to close the stream is ignored because the bitmap has already been
                    // decoded.
                    arrowStream.close();
                }catch(IOException e){
                }
                Bitmap tex=Bitmap.createBitmap(arrow.getWidth()*2,arrow.getHeight()*2,arrow.getConfig());
                Canvas canvas=new Canvas(tex);
                Paint paint=new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(tex.getWidth()/2-30,0,tex.getWidth()/2+30,tex.getHeight(),paint);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(8);
                canvas.drawLine(tex.getWidth()/2-30,tex.getHeight()/2+20,tex.getWidth()/2,tex.getHeight()/2-10,paint);
                canvas.drawLine(tex.getWidth()/2,tex.getHeight()/2-10,tex.getWidth()/2+30,tex.getHeight()/2+20,paint);
                // The generated texture is laid along all points of the bus polyline at a width of
                // 15 converted by SystemUtils.toPixels.
                addPolyline(new PolylineOptions()
                        .width(SystemUtils.toPixels(context,15))
                        .setCustomTexture(BitmapDescriptorFactory.fromBitmap(tex))
                        .addAll(MapHelper.toLatLngList(points))
                );
            }else{
                // This branch uses the packaged arrow texture at width 21 instead of a generated
                // one.
                addPolyline(new PolylineOptions()
                        .width(SystemUtils.toPixels(AppContext.context,21))
                        .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.arrow_texture))
                        .setUseTexture(true)
                        .addAll(MapHelper.toLatLngList(points)));
            }

        }
    }

    /**
     * Walk marker centered on its point and shown according to the overlay's visible flag.
     */
    private void addWalkMarker(LatLng position, String title, String snippet) {
        this.addMarker(new MarkerOptions().position(position).title(title).snippet(snippet).anchor(0.5F, 0.5F).visible(this.visible).icon(this.getWalkIcon()));
    }

    /**
     * The marker sits at the departure station. isTransfer chooses the transfer icon over the bus
     * icon.
     */
    private void addBusMarker(RouteBusLineItem busLineItem, boolean isTransfer) {
        LatLng latLng = MapHelper.toLatLng(busLineItem.getDepartureBusStation().getLatLonPoint());
        String title = busLineItem.getBusLineName();
        String snippet = this.busLineDescription(busLineItem);
        if (!isTransfer) {
            this.addMarker(new MarkerOptions().position(latLng).title(title).snippet(snippet).anchor(0.5F, 0.5F).visible(this.visible).icon(this.getBusIcon()));
        } else {
            this.addMarker(new MarkerOptions().position(latLng).title(title).snippet(snippet).anchor(0.5F, 0.5F).visible(this.visible).icon(this.getTransferIcon()));
        }

    }

    /**
     * Taxi marker at the taxi origin, titled with getmSname() followed by 打车.
     */
    private void addTaxiMarker(TaxiItem taxiItem) {
        LatLng latLng = MapHelper.toLatLng(taxiItem.getOrigin());
        String title = taxiItem.getmSname() + "打车";
        String snippet = "到终点";
        this.addMarker(new MarkerOptions().position(latLng).title(title).snippet(snippet).anchor(0.5F, 0.5F).visible(this.visible).icon(this.getTaxiIcon()));
    }

    /**
     * Adds two transfer-icon markers, one for boarding at the departure stop and one for alighting
     * at the arrival stop, both with the railway name as snippet.
     */
    private void addRailwayMarkers(RouteRailwayItem railwayItem) {
        LatLng latLng = MapHelper.toLatLng(railwayItem.getDeparturestop().getLocation());
        String title = railwayItem.getDeparturestop().getName() + "上车";
        String snippet = railwayItem.getName();
        this.addMarker(new MarkerOptions().position(latLng).title(title).snippet(snippet).anchor(0.5F, 0.5F).visible(this.visible).icon(this.getTransferIcon()));
        latLng = MapHelper.toLatLng(railwayItem.getArrivalstop().getLocation());
        title = railwayItem.getArrivalstop().getName() + "下车";
        snippet = railwayItem.getName();
        this.addMarker(new MarkerOptions().position(latLng).title(title).snippet(snippet).anchor(0.5F, 0.5F).visible(this.visible).icon(this.getTransferIcon()));
    }

    /**
     * Draws a plain line only when the next start exceeds the current end by more than 0.0001
     * degrees in latitude or longitude. The differences are signed, so a next start 0.0002 degrees
     * north is joined, while one 0.0002 degrees south is not joined by this check.
     */
    private void connectBusLinesWithGap(BusStep currentStep, BusStep nextStep) {
        LatLng currentEnd = MapHelper.toLatLng(this.busEndPoint(currentStep));
        LatLng nextStart = MapHelper.toLatLng(this.busStartPoint(nextStep));
        if (nextStart.latitude - currentEnd.latitude > 0.0001D || nextStart.longitude - currentEnd.longitude > 0.0001D) {
            this.drawLine(currentEnd, nextStart);
        }

    }

    /**
     * Draws a plain line whenever the end of the current bus polyline and the start of the next
     * are unequal LatLng values, with no tolerance.
     */
    private void connectBusLinesIfApart(BusStep currentStep, BusStep nextStep) {
        LatLng currentEnd = MapHelper.toLatLng(this.busEndPoint(currentStep));
        LatLng nextStart = MapHelper.toLatLng(this.busStartPoint(nextStep));
        if (!currentEnd.equals(nextStart)) {
            this.drawLine(currentEnd, nextStart);
        }

    }

    /**
     * Joins the last bus polyline point to the first point of the next step's walk.
     */
    private void connectBusToWalk(BusStep currentStep, BusStep nextStep) {
        LatLonPoint busEnd = this.busEndPoint(currentStep);
        LatLonPoint walkStart = this.firstWalkPoint(nextStep);
        if (!busEnd.equals(walkStart)) {
            this.drawSegment(busEnd, walkStart);
        }

    }

    /**
     * Within a single step, joins the last walk point to the first bus polyline point.
     */
    private void connectWalkToBus(BusStep currentStep) {
        LatLonPoint walkEnd = this.walkEndPoint(currentStep);
        LatLonPoint busStart = this.busStartPoint(currentStep);
        if (!walkEnd.equals(busStart)) {
            this.drawSegment(walkEnd, busStart);
        }

    }

    /**
     * Needs at least one walk step with a non-empty polyline; otherwise get(0) throws.
     */
    private LatLonPoint firstWalkPoint(BusStep step) {
        RouteBusWalkItem walkItem = step.getWalk();
        WalkStep firstWalkStep = walkItem.getSteps().get(0);
        return firstWalkStep.getPolyline().get(0);
    }

    private void drawSegment(LatLonPoint start, LatLonPoint end) {
        this.drawTexturedLine(MapHelper.toLatLng(start), MapHelper.toLatLng(end));
    }

    /**
     * A two-point line drawn 10 dp wide with the same texture used for walks.
     */
    private void drawTexturedLine(LatLng start, LatLng end) {
        this.addPolyline(new PolylineOptions().add(start, end).width(UiUtils.dpToPx(10.0F)).setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.pie2_1)).setUseTexture(true));
    }

    private void drawTexturedPath(List<LatLng> latlngs) {
        this.addPolyline(new PolylineOptions().addAll(latlngs).width(UiUtils.dpToPx(10.0F)).setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.pie2_1)).setUseTexture(true));
    }

    /**
     * Railway lines use the railway color and the common line width, without texture.
     */
    private void drawColoredPath(List<LatLng> latlngs) {
        this.addPolyline(new PolylineOptions().addAll(latlngs).color(this.getRailwayColor()).width(this.getLineWidth()));
    }

    /**
     * Sums the walk step distances as a float, so the text shows a decimal part: walk steps of 120
     * and 230 meters give "步行350.0米".
     */
    private String walkDistanceText(List<WalkStep> list) {
        float totalDist = 0.0F;

        for (WalkStep walkStep : list) {
            totalDist += walkStep.getDistance();
        }

        return "步行" + totalDist + "米";
    }

    /**
     * The later width call overrides 3.0F, so the line is drawn at getLineWidth.
     */
    public void drawLine(LatLng start, LatLng end) {
        this.addPolyline(new PolylineOptions().add(start, end).width(3.0F).color(this.getLineColor()).width(this.getLineWidth()));
    }

    /**
     * The stop count is passStationNum plus one, so 4 stations passed reads "经过5站".
     */
    private String busLineDescription(RouteBusLineItem lineItem) {
        int busstops = lineItem.getPassStationNum() + 1;
        return "(" + lineItem.getDepartureBusStation().getBusStationName() + "-->" + lineItem.getArrivalBusStation().getBusStationName() + ") 经过" + busstops + "站";
    }

    /**
     * Last point of the last walk step's polyline; an empty walk or polyline throws.
     */
    private LatLonPoint walkEndPoint(BusStep busStep) {
        RouteBusWalkItem walkItem = busStep.getWalk();
        List<WalkStep> walks = walkItem.getSteps();
        WalkStep lastWalk = walks.get(walks.size() - 1);
        List<LatLonPoint> walkPoints = lastWalk.getPolyline();
        return walkPoints.get(walkPoints.size() - 1);
    }

    /**
     * Returns null when the step has no exit doorway.
     */
    private LatLonPoint exitPoint(BusStep busStep) {
        Doorway exit = busStep.getExit();
        return exit == null ? null : exit.getLatLonPoint();
    }

    /**
     * Last point of the bus polyline, taken as where the bus leg ends.
     */
    private LatLonPoint busEndPoint(BusStep busStep) {
        RouteBusLineItem lineItem = busStep.getBusLine();
        List<LatLonPoint> points = lineItem.getPolyline();
        return points.get(points.size() - 1);
    }

    /**
     * Returns null when the step has no entrance doorway.
     */
    private LatLonPoint entrancePoint(BusStep busStep) {
        Doorway enter = busStep.getEntrance();
        return enter == null ? null : enter.getLatLonPoint();
    }

    /**
     * First point of the bus polyline, taken as where the bus leg starts.
     */
    private LatLonPoint busStartPoint(BusStep busStep) {
        RouteBusLineItem lineItem = busStep.getBusLine();
        List<LatLonPoint> points = lineItem.getPolyline();
        return points.get(0);
    }
}
