#version 110
// A circle glow of iColor over the sprite in tex, lit by value noise moving with iTime.
uniform sampler2D tex;
uniform float iTime;
uniform float alphaMult;
uniform vec3 iColor;
uniform float m1;    // brightness of the glow
uniform float m2;    // how steeply it fades from the centre to the sprite's edge
uniform float debug; // how much the noise lights the glow (0 = a plain glow)

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    vec2 u = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), u.x), mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), u.x), u.y);
}

void main() {
    vec2 uv = gl_TexCoord[0].xy;
    vec2 p = uv * 2.0 - 1.0;
    float r = length(p);
    float glow = m1 * pow(clamp(1.0 - r, 0.0, 1.0), m2);
    float n = noise(vec2(atan(p.y, p.x) * 3.0, r * 4.0 - iTime));
    glow *= mix(1.0, n, debug);
    vec4 base = texture2D(tex, uv);
    glow = clamp(glow, 0.0, 1.0);
    gl_FragColor = vec4(mix(base.rgb, iColor, glow), max(base.a, glow) * alphaMult);
}
