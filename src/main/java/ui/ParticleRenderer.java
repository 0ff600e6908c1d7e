/*
 * Animates and draws three lists of effects on an Android Canvas: trails that grow along a path,
 * burst particles, and floating text labels. Callers add to trails and texts directly and call
 * spawnParticles for bursts; advance(dt) ages every item and drops the finished ones, and
 * drawFrame paints what remains. A particle's look is fixed from particleType when it spawns,
 * while trailStyle is read again on each frame for every trail. All drawing shares four Paint
 * objects and the bounds rectangle, so each draw sets the color, alpha and width it needs just
 * before use.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Random;

public final class ParticleRenderer {

    /**
     * Each array holds five names, the same count as the styles handled in drawFrame's switch
     * statements.
     */
    public static final String[] ptNames={
            "pt_gold","pt_bamboo","pt_rainbow","pt_lightning","pt_heart"};
    public static final String[] fxNames={
            "fx_sparkle","fx_confetti","fx_petals","fx_bubbles","fx_fireworks"};

    public final Random rng = new Random();

    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bmpPaint    = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public final Bitmap sprite;
    public final float s;
    /**
     * Scratch rectangle that each sprite, oval and head draw overwrites, so it holds nothing
     * between calls.
     */
    public final RectF bounds = new RectF();
    public int particleType, trailStyle;

    public final ArrayList<PathTracker> trails    = new ArrayList<>();
    public final ArrayList<Spark> particles = new ArrayList<>();
    public final ArrayList<ItemData>     texts    = new ArrayList<>();

    public ParticleRenderer(float scale, Bitmap sprite) {
        this.s = scale;
        this.sprite = sprite;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * The s parameter hides the scale field, so speeds and sizes follow the caller's value; each
     * particle takes the current particleType.
     */
    public final void spawnParticles(float x, float y, float s, int n) {
        for (int i = 0; i < n; i++) {
            Spark p = new Spark();
            p.x = x; p.y = y;
            double a = rng.nextDouble() * Math.PI * 2;
            // Speed runs from 0.8 to 2.4 times s per thousand dt units, e.g. s=100 gives 0.08 to
            // 0.24 per unit.
            float  spd = s * (0.8f + rng.nextFloat() * 1.6f) / 1000f;
            p.vx = (float)Math.cos(a) * spd;
            p.vy = (float)Math.sin(a) * spd;
            // Life is 500 to 899 dt units; petals add 400 more.
            p.life  = 500f + rng.nextInt(400);
            p.size  = s * (0.07f + rng.nextFloat() * 0.08f);
            p.angle = rng.nextFloat() * 360f;
            p.spin  = (rng.nextFloat() - 0.5f) * 0.6f;
            p.type  = particleType;

            switch (particleType) {
                case 1: // confetti
                    p.color = Color.HSVToColor(new float[]{rng.nextInt(360),0.7f,1f});
                    p.gravity = 4.5e-6f * s;
                    // Upward kick before gravity pulls the confetti back down.
                    p.vy -= 0.0011f * s;
                    break;
                case 2: // petals
                    p.color = rng.nextBoolean()?0xFFFFB7C9:0xFFFFD6E0;
                    p.gravity = 1.2e-6f * s;
                    p.vx *= 0.6f; p.vy *= 0.6f;
                    p.life += 400;
                    break;
                case 3: // bubbles
                    p.color = 0xFFBFEFFF;
                    // Always negative, so bubbles rise whatever angle was drawn.
                    p.vy = -Math.abs(p.vy) * 0.7f - 0.0004f * s;
                    p.vx *= 0.4f;
                    p.size *= 1.4f;
                    break;
                case 4: // fireworks
                    p.color = Color.HSVToColor(new float[]{rng.nextInt(360),0.55f,1f});
                    p.gravity = 1.5e-6f * s;
                    p.vx *= 1.6f; p.vy *= 1.6f;
                    break;
                default: // sparkle
                    p.color = rng.nextInt(3)==0 ? 0xFFFFFFFF : 0xFFFFD45A;
                    break;
            }
            particles.add(p);
        }
    }

    public final void drawFrame(Canvas c, float s) {
        // trails
        for (int i=0,n=trails.size(); i<n; i++) {
            PathTracker t = trails.get(i);
            float prog = t.progress;
            float len = t.length;
            Path   path  = t.path;
            // The trail reaches full length at 35% progress, e.g. progress 0.175 draws half the
            // path, and fades out over the last 30%: progress 0.85 gives fade 0.5.
            float eased = Math.min(1f, prog / 0.35f);
            float fade = prog < 0.7f ? 1f : 1f - (prog - 0.7f) / 0.3f;

            Path seg = new Path();
            PathMeasure pm = new PathMeasure(path, false);
            // Starting at 0 every frame, so the visible piece always runs from the path's start.
            pm.getSegment(0, len * eased, seg, true);

            // Floor of 3 px keeps thin trails visible, e.g. s=20 gives 1.8 but draws 3.
            float lw = Math.max(3f, s * 0.09f);
            switch (trailStyle) {
                case 1: { // bamboo
                    strokeGlow(c, seg, 0xFF2E7D32, lw*1.9f, fade, 0.35f);
                    // Clears any dash left on the shared paint before the solid pass.
                    strokePaint.setPathEffect(null);
                    strokePath(c, seg, 0xFF7CCB4B, lw*1.3f, fade);
                    strokePaint.setPathEffect(new DashPathEffect(new float[]{lw*0.35f,lw*3f}, 0));
                    strokePath(c, seg, 0xFF2E7D32, lw*1.5f, fade);
                    // Reset again so later styles and particles stroke without dashes.
                    strokePaint.setPathEffect(null);
                    break;
                }
                case 2: { // rainbow beam
                    int[] cols={0xFFFF5E5E,0xFFFFB23F,0xFFFFE45C,0xFF6BDB6B,0xFF4FB3FF,0xFFB57BFF};
                    strokeGlow(c, seg, 0xFFFFFFFF, lw*2.4f, fade, 0.25f);
                    for (int ci=0;ci<6;ci++){
                        // Six lanes offset diagonally by (ci-2.5)*0.11*lw, from -0.275lw to
                        // +0.275lw, centred on the path.
                        c.save(); c.translate((ci-2.5f)*lw*0.22f*0.5f,(ci-2.5f)*lw*0.22f*0.5f);
                        strokePath(c, seg, cols[ci], lw*0.35f, fade);
                        c.restore();
                    }
                    break;
                }
                case 3: { // lightning
                    Path rib = new Path();
                    PathMeasure pm2 = new PathMeasure(seg, false);
                    float l2 = pm2.getLength();
                    float[] p2=new float[2],t2=new float[2];
                    // At least two steps, so the bolt has a start, a middle and an end point.
                    int steps = Math.max(2,(int)(l2/(s*0.18f)));
                    for (int step=0;step<=steps;step++){
                        pm2.getPosTan(l2*step/steps,p2,t2);
                        // Ends stay on the segment; inner points shift along the normal (-tan.y,
                        // tan.x) by a new random amount each frame, so the bolt flickers.
                        float wig = (step==0||step==steps)?0:(rng.nextFloat()-0.5f)*s*0.22f;
                        float x=p2[0]-t2[1]*wig, y=p2[1]+t2[0]*wig;
                        if (step==0) rib.moveTo(x,y); else rib.lineTo(x,y);
                    }
                    strokeGlow(c, rib, 0xFF4FC3FF, lw*2.6f, fade, 0.3f);
                    strokePath(c, rib, 0xFFBFEFFF, lw*0.9f, fade);
                    strokePath(c, rib, 0xFFFFFFFF, lw*0.4f, fade);
                    break;
                }
                case 4: { // mini hearts
                    strokeGlow(c, seg, 0xFFFF7FAF, lw*2f, fade, 0.3f);
                    PathMeasure pmM = new PathMeasure(seg, false);
                    float lenM = pmM.getLength();
                    float spacing = s*0.28f;
                    float[] heartPos=new float[2];
                    fillPaint.setColor(0xFFFF4F8B);
                    fillPaint.setAlpha((int)(fade*255));
                    // Hearts sit every s*0.28 along the drawn piece, so more appear as the trail
                    // grows.
                    for (float d=0; d<=lenM; d+=spacing){
                        pmM.getPosTan(d,heartPos,null);
                        float hx=heartPos[0],hy=heartPos[1],r=s*0.13f;
                        Path h=new Path();
                        // Starts at the bottom tip and draws the left, then the right lobe back to
                        // it, with the notch at hy-0.35r.
                        h.moveTo(hx, hy+r*0.9f);
                        h.cubicTo(hx-r*1.4f,hy-r*0.1f,hx-r*0.7f,hy-r*1.1f,hx,hy-r*0.35f);
                        h.cubicTo(hx+r*0.7f,hy-r*1.1f,hx+r*1.4f,hy-r*0.1f,hx,hy+r*0.9f);
                        c.drawPath(h,fillPaint);
                    }
                    break;
                }
                default: { // gold
                    strokeGlow(c, seg, 0xFFFFC53D, lw*2.8f, fade, 0.22f);
                    strokePath(c, seg, 0xFFFFD45A, lw, fade);
                    strokePath(c, seg, 0xFFFFFBE6, lw*0.4f, fade);
                    break;
                }
            }

            // leading head sprite
            if (eased<1f && sprite != null) {
                PathMeasure hm = new PathMeasure(path, false);
                float[] hp=new float[2];
                hm.getPosTan(len*eased, hp, null);
                float hs = s*0.45f;
                bounds.set(hp[0]-hs/2,hp[1]-hs/2,hp[0]+hs/2,hp[1]+hs/2);
                bmpPaint.setAlpha(255);
                c.drawBitmap(sprite, null, bounds, bmpPaint);
            }
        }

        // particles (5-type emitter)
        for (int i=0,n=particles.size(); i<n; i++) {
            Spark p = particles.get(i);
            float prog = p.age/p.life;
            // Full alpha until 60% of life, then linear: progress 0.8 gives alpha 127.
            float fade = prog<0.6f?1f:(1f-(prog-0.6f)/0.4f);
            int a=(int)(fade*255);
            switch (p.type) {
                default: { // sparkle
                    // Shrinks from 2.2 to 1.1 times size over its life.
                    float sz = p.size*2.2f*(1f-prog*0.5f);
                    bounds.set(p.x-sz/2, p.y-sz/2, p.x+sz/2, p.y+sz/2);
                    c.save(); c.rotate(p.angle,p.x,p.y);
                    bmpPaint.setAlpha(a);
                    if (sprite!=null) c.drawBitmap(sprite,null,bounds,bmpPaint);
                    c.restore();
                    break;
                }
                case 1: { // confetti rect
                    // Height follows |cos(2*angle)|, so the strip looks as if it flips while
                    // spinning.
                    float h = p.size*Math.abs((float)Math.cos(Math.toRadians(p.angle*2)));
                    c.save(); c.rotate(p.angle,p.x,p.y);
                    fillPaint.setColor(p.color); fillPaint.setAlpha(a);
                    c.drawRect(p.x-p.size, p.y-h*0.5f, p.x+p.size, p.y+h*0.5f, fillPaint);
                    c.restore();
                    break;
                }
                case 2: { // petal oval
                    c.save(); c.rotate(p.angle,p.x,p.y);
                    fillPaint.setColor(p.color); fillPaint.setAlpha(a);
                    bounds.set(p.x-p.size, p.y-p.size*0.55f, p.x+p.size, p.y+p.size*0.55f);
                    c.drawOval(bounds, fillPaint);
                    c.restore();
                    break;
                }
                case 3: { // hollow bubble
                    strokePaint.setColor(p.color); strokePaint.setAlpha(a);
                    strokePaint.setStrokeWidth(Math.max(1.5f, p.size*0.18f));
                    // Ring grows from 0.7 to 1.2 times size; the small filled dot offset up-left
                    // is drawn over it.
                    c.drawCircle(p.x,p.y,p.size*(0.7f+prog*0.5f),strokePaint);
                    fillPaint.setColor(0xFFFFFFFF); fillPaint.setAlpha(a);
                    c.drawCircle(p.x-p.size*0.3f,p.y-p.size*0.3f,p.size*0.18f,fillPaint);
                    break;
                }
                case 4: { // firework streak
                    strokePaint.setColor(p.color); strokePaint.setAlpha(a);
                    strokePaint.setStrokeWidth(Math.max(2f, p.size*0.5f));
                    float len=60f;
                    // The tail points back along the velocity, so it gets shorter as the velocity
                    // decays.
                    c.drawLine(p.x,p.y,p.x-p.vx*len,p.y-p.vy*len,strokePaint);
                    break;
                }
            }
        }

        // floating labels
        for (int i=0,n=texts.size(); i<n; i++) {
            ItemData tt = texts.get(i);
            // age counts up to 1000. The pop scale starts at 0.6,
            // peaks near 1.05 at prog 0.075 and meets 1.0 at 0.15.
            float prog = tt.age/1000f;
            float pop = prog<0.15f ? 0.6f+prog/0.15f*0.4f + (float)Math.sin(prog/0.15f*Math.PI)*0.25f : 1f;
            int a=(int)((prog<0.7f?1f:(1f-(prog-0.7f)/0.3f))*255);
            float fs = tt.textSize*pop;
            Paint tp = textPaint; tp.setTextSize(fs);
            float ty = tt.y - prog*tt.textSize*2.2f;
            // Dark outline first, then the fill at the same spot, so the fill sits on top of the
            // outline.
            tp.setStyle(Paint.Style.STROKE); tp.setStrokeWidth(tt.textSize*0.18f);
            tp.setColor(0xFF3A2410); tp.setAlpha(a);
            c.drawText(tt.text, tt.x, ty, tp);
            tp.setStyle(Paint.Style.FILL); tp.setColor(tt.color); tp.setAlpha(a);
            c.drawText(tt.text, tt.x, ty, tp);
        }
    }

    /**
     * Three passes from widest and faintest to narrowest: widths 1.5, 1 and 0.5 times lw with
     * opacity fade*op divided by 3, 2 and 1.
     */
    public final void strokeGlow(Canvas c, Path p, int col, float lw, float fade, float op) {
        for (int g=3; g>=1; g--) {
            strokePath(c, p, col, lw*g/2f, fade*op/g);
        }
    }

    public final void advance(float dt) {
        // Backward loops let remove(i) drop an item without skipping the next one.
        for (int i=trails.size()-1; i>=0; i--) {
            PathTracker t = trails.get(i);
            // duration is counted in dt units and must be non-zero.
            t.progress += (dt/t.duration);
            if (t.progress >= 1f) trails.remove(i);
        }
        for (int i=particles.size()-1; i>=0; i--) {
            Spark p=particles.get(i);
            p.age+=dt;
            // Expired particles are removed before they move, so they never get a final step.
            if (p.age>=p.life){ particles.remove(i); continue; }
            // Velocity gets gravity before position moves, so this step already uses the new
            // speed.
            p.vy+=p.gravity*dt;
            p.x+=p.vx*dt; p.y+=p.vy*dt;
            double decay = p.type==0 || p.type==4 ? 0.992f : 0.998f;
            // The exponent scales damping by frame time: dt=32 applies 0.992 twice, about 0.984.
            // Types 0 and 4 slow faster than the rest.
            p.vx*=(float)Math.pow(decay, dt/16f);
            p.vy*=(float)Math.pow(decay, dt/16f);
            p.angle+=p.spin*dt;
        }
        for (int i=texts.size()-1; i>=0; i--) {
            ItemData tt=texts.get(i);
            tt.age+=dt;
            if (tt.age>=1000f){ texts.remove(i); }
        }
    }

    public final void strokePath(Canvas c, Path p, int col, float w, float a) {
        strokePaint.setColor(col);
        // Clamps a to 0..1 and scales the color's own alpha, e.g. an opaque color at 0.5 gives
        // 127; set after setColor, which would replace it.
        strokePaint.setAlpha((int)(255*Math.max(0,Math.min(1,a))*Color.alpha(col)/255f));
        strokePaint.setStrokeWidth(w);
        c.drawPath(p, strokePaint);
    }
}
